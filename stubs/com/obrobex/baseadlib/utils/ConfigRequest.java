/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib.utils, no registry serves it):
 * ConfigRequest, which fetches the app's ad config (JSON) from the config server. The maker's
 * server can't be had: its address is the setting "config_url" in ConfigPrefs, which points at
 * this machine unless something sets it otherwise.
 */
package com.obrobex.baseadlib.utils;

import android.content.Context;

import com.obrobex.baseadlib.prefs.ConfigPrefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConfigRequest {

    public static final String CONFIG_URL = "config_url";
    public static final String DEFAULT_CONFIG_URL = "http://127.0.0.1:8686/music_player";

    private final Context context;

    public ConfigRequest(Context context) {
        this.context = context;
    }

    /** The response body, or null when the server answers other than 200. */
    public String fetch() throws IOException {
        String url = ConfigPrefs.getPreferences(context).getString(CONFIG_URL, DEFAULT_CONFIG_URL);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
