/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib, no registry serves it): BaseAdLib,
 * its entry point. Ads are a host here and never fill. init refreshes the ad config through the
 * project's DownloadService once the config's update interval (hours) has passed; the config
 * server is the setting that ConfigRequest reads, not Options.url.
 */
package com.obrobex.baseadlib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrobex.baseadlib.prefs.ConfigPrefs;
import com.obrobex.baseadlib.service.DownloadService;

public class BaseAdLib {

    public static class Options {
        public String url;
        public String storagePath;
        public boolean debug;
        public String appId;
        public boolean enabled;
    }

    public static void init(Context context, Options options) {
        if (!options.enabled) {
            return;
        }
        SharedPreferences prefs = ConfigPrefs.getPreferences(context);
        long interval = prefs.getInt(ConfigPrefs.UPDATE_INTERVAL, 5) * 3600000L;
        if (System.currentTimeMillis() - prefs.getLong(ConfigPrefs.LAST_CHECK, 0L) >= interval) {
            context.startService(new Intent(context, DownloadService.class));
        }
    }

    /**
     * Returns whether a consent dialog was shown. No ad network collects data here, so there is
     * nothing to ask.
     */
    public static boolean showConsentDialog(Context context, String settingsPath) {
        return false;
    }
}
