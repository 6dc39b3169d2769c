/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib.utils, no registry serves it):
 * NetworkUtils, whether the device has a connected network.
 */
package com.obrobex.baseadlib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
