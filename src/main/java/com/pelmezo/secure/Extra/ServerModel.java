/*
 * Describes one server as read from servers.json; after construction only its time changes,
 * through setTime.
 */
package com.pelmezo.secure.Extra;

import java.io.Serializable;

/**
 * One server of a country. It travels to Main as an Intent extra, so it is Serializable.
 */
public class ServerModel implements Serializable {

    String _serverId;
    String _serverCountryName;
    String _serverCityName;
    String _serverIP;

    // The OpenVPN config in base64, "" when the server has none.
    String _serverOvpnBase;

    // Round trip in ms, 0 before a ping.
    int _serverTime;

    public ServerModel(String id, String countryName, String cityName, String serverIP, String ovpnBase) {
        _serverId = id;
        _serverCountryName = countryName;
        _serverCityName = cityName;
        _serverIP = serverIP;
        _serverOvpnBase = ovpnBase;
    }

    public String getId() {
        return _serverId;
    }

    public String getCountryName() {
        return _serverCountryName;
    }

    public String getCityName() {
        return _serverCityName;
    }

    public String getServerIP() {
        return _serverIP;
    }

    public String getOvpnBase() {
        return _serverOvpnBase;
    }

    public int getTime() {
        return _serverTime;
    }

    public void setTime(int time) {
        _serverTime = time;
    }
}
