/*
 * Serves a fake chart backend over HTTP on a free local port and points the app's chart_server_url
 * preference at it. One path returns a fixed genre list. Another builds one playlist of three
 * tracks for each id in the query. Tests set status to make replies fail, and close stops the
 * server.
 */
package musicplayer.musicapps.music.mp3player.youtube;

import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A local chart backend for the tests (the real one can't be had). */
class ChartServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * Used for every reply, genre lists included; tests change it between requests.
     */
    int status = 200;

    ChartServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/genres", exchange -> reply(exchange,
                "[{\"openid\":8,\"name\":\"Pop\"},{\"openid\":14,\"name\":\"Rock\"}]"));
        server.createContext("/playlists", exchange -> {
            StringBuilder json = new StringBuilder("[");
            // The query "ids=1,2" becomes ["1", "2"], and each id gets its own playlist object.
            for (String id : exchange.getRequestURI().getQuery().replace("ids=", "").split(",")) {
                // The builder holds only "[" before the first playlist, so a comma goes before
                // each later one.
                if (json.length() > 1) json.append(',');
                json.append("{\"openid\":").append(id).append(",\"name\":\"Chart ").append(id)
                        .append("\",\"length\":3,\"list\":[");
                for (int i = 1; i <= 3; i++) {
                    // For id 1 this writes tracks v1_1 to v1_3, titled "Song 1" to "Song 3", by
                    // "Band", each 200 long.
                    json.append(i > 1 ? "," : "").append("{\"videoid\":\"v").append(id).append('_').append(i)
                            .append("\",\"title\":\"Song ").append(i).append("\",\"artist\":\"Band\",\"duration\":200}");
                }
                json.append("]}");
            }
            reply(exchange, json.append(']').toString());
        });
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("chart_server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    private void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The exact byte length is sent as the body size, so the UTF-8 bytes are counted rather
        // than the string's characters.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        // Stops with no delay, so a test's late requests get no answer after it ends.
        server.stop(0);
    }

}
