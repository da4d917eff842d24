/*
 * Groups a country's name, flag code and servers as built by Main.loadServers; the list is kept by
 * reference, so times set on its ServerModels show through getArrayList.
 */
package com.pelmezo.secure.Extra;

import java.util.ArrayList;

/**
 * One country of the server list, with its servers and whether its row is expanded.
 */
public class DataModel {

    String _dataCountryName;

    // ISO code, for the flag.
    String _dataCountryCode;

    ArrayList<ServerModel> _dataArrayList;

    /**
     * Starts false, so every country row begins collapsed.
     */
    boolean _dataExpand;

    public DataModel(String countryName, String countryCode, ArrayList<ServerModel> arrayList) {
        _dataCountryName = countryName;
        _dataCountryCode = countryCode;
        _dataArrayList = arrayList;
    }

    public String getCountryName() {
        return _dataCountryName;
    }

    public String getCountryCode() {
        return _dataCountryCode;
    }

    public ArrayList<ServerModel> getArrayList() {
        return _dataArrayList;
    }

    public boolean isExpand() {
        return _dataExpand;
    }

    public void setExpand(boolean expand) {
        _dataExpand = expand;
    }
}
