/*
 * Stand-in for the maker's analytics wrapper (com.obrobex.firebase_analytics, no registry serves
 * it): FirebaseEvents. Firebase can't be had here, so an event goes to the log.
 */
package com.obrobex.firebase_analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseEvents {

    public static void logEvent(Context context, String event, String key, String value) {
        Log.d("FirebaseEvents", event + (key == null ? "" : " " + key + "=" + value));
    }
}
