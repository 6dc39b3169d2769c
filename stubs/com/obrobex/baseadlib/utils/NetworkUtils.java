/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib.utils, no registry serves it):
 * NetworkUtils, whether the device has a connected network, as the app's own NetworkUtils tells.
 */
package com.obrobex.baseadlib.utils;

import android.content.Context;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return musicplayer.musicapps.music.mp3player.utils.NetworkUtils.isNetworkConnected(context);
    }
}
