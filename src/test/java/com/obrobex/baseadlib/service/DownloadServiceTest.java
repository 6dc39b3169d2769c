/*
 * Tests DownloadService under Robolectric against a local HTTP server. The server answers /config
 * with the test's JSON text, /icon.png with a few fixed bytes and anything else with 404. Before
 * each test the stored config URL is pointed at that server. runService then starts the service
 * and waits until it stops itself, and the asserts read back what ConfigPrefs and ServerData hold.
 * One case checks a full config with cached icons; the other checks that an older version leaves
 * the stored values alone.
 */
package com.obrobex.baseadlib.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obrobex.baseadlib.data.ServerData;
import com.obrobex.baseadlib.prefs.ConfigPrefs;
import com.obrobex.baseadlib.utils.ConfigRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Served as the body of /icon.png and compared byte for byte with the cached file.
     */
    private static final byte[] ICON = {(byte) 0x89, 'P', 'N', 'G'};
    private final Context app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Set by each test before runService; the server thread reads it when /config is requested.
     */
    private String config;

    @Before
    public void serveConfig() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/config") ? config.getBytes("UTF-8") : path.equals("/icon.png") ? ICON : null;
            // A length of -1 sends no body, for the 404 case; otherwise the exact body length is
            // declared.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        ConfigPrefs.getPreferences(app).edit().putString(ConfigRequest.CONFIG_URL, url("/config")).apply();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void runService() throws InterruptedException {
        // Creates the service and delivers one start with flags 0 and start id 1.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        // Waits at most 10 seconds. Each round sleeps 10 ms so background work can run, then
        // drains the main looper so results posted back get handled.
        long deadline = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).isStoppedBySelf()) {
            assertTrue("service did not stop", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void storesConfigAndCachesItsImages() throws Exception {
        // Two exit ads: one whose icon is served, and one whose /gone.png gets a 404.
        config = "{\"version\": 3, \"textad\": \"hello\", \"extends_data\": {\"AD_HOME_CARD\": [\"s\"]},"
                + " \"exitad\": [{\"app_icon\": \"" + url("/icon.png") + "\"}, {\"app_icon\": \"" + url("/gone.png") + "\"}]}";
        runService();
        assertEquals(3, ConfigPrefs.getVersion(app));
        assertEquals("hello", ConfigPrefs.getPreferences(app).getString(ConfigPrefs.TEXT_AD, null));
        assertEquals("[\"s\"]", ServerData.getNativeOrder(app, "AD_HOME_CARD"));
        // the entry whose icon could not be fetched is dropped; the other points at the cached file
        JSONArray exitAds = new JSONArray(ConfigPrefs.getExitAd(app));
        // Of the two entries, only the one whose icon was fetched remains, and its app_icon now
        // names a local file holding ICON.
        assertEquals(1, exitAds.length());
        assertArrayEquals(ICON, Files.readAllBytes(new File(exitAds.getJSONObject(0).getString("app_icon")).toPath()));
    }

    @Test
    public void olderConfigVersionIsIgnored() throws Exception {
        // Stored version 5 against the server's 4, so nothing from this config may be written.
        ConfigPrefs.setVersion(app, 5);
        config = "{\"version\": 4, \"textad\": \"old\"}";
        runService();
        assertEquals(5, ConfigPrefs.getVersion(app));
        // The default "" comes back, so the text ad was never written.
        assertEquals("", ConfigPrefs.getPreferences(app).getString(ConfigPrefs.TEXT_AD, ""));
    }
}
