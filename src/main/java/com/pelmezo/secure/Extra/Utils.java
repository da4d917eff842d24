/*
 * Keeps state shared by the activities in static fields, alive as long as the process.
 */
package com.pelmezo.secure.Extra;

import java.util.ArrayList;

public class Utils {

    // The countries that ServerList shows. Main fills it from the bundled server list.
    public static ArrayList<DataModel> _utilsDataModels;
}
