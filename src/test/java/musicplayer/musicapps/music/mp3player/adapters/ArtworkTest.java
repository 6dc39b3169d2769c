/*
 * Checks where artwork bytes come from. An HttpServer on a free loopback port stands in for the
 * Last.fm API. It answers any path starting with /2.0 with an artist JSON whose images point back
 * at /img/<size>.png, and every other path with IMAGE. serveLastfm writes that base URL into the
 * default preferences as lastfm_base_url before each test. Every request URI is recorded in
 * requests, so tests can check the info call and the image fetches. Song art is checked from a
 * cover file instead.
 */
package musicplayer.musicapps.music.mp3player.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Priority;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.Screens;
import musicplayer.musicapps.music.mp3player.fragments.ArtistDetailFragment;
import musicplayer.musicapps.music.mp3player.glide.loader.ArtSourceLoader;
import musicplayer.musicapps.music.mp3player.glide.loader.ArtistSourceLoader;
import musicplayer.musicapps.music.mp3player.model.Artist;
import musicplayer.musicapps.music.mp3player.model.Song;

/**
 * Artwork of songs and artists. Last.fm stands on this machine: a local server answers
 * artist.getinfo and serves the images.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtworkTest {

    /**
     * These bytes are compared as they are and never decoded as an image, so any content works.
     */
    private static final byte[] IMAGE = "not decoded: a small image".getBytes(StandardCharsets.UTF_8);

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Server handler threads append to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void serveLastfm() throws Exception {
        // Port 0 lets the system choose a free port, and host is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = IMAGE;
            if (exchange.getRequestURI().getPath().startsWith("/2.0")) {
                StringBuilder images = new StringBuilder();
                // Builds six image entries, one per size name plus one with an empty size, each
                // pointing at this server; for example, "mega" gives host + "/img/mega.png".
                for (String size : new String[]{"small", "medium", "large", "extralarge", "mega", ""}) {
                    images.append(images.length() == 0 ? "" : ",").append("{\"#text\":\"").append(host)
                            .append("/img/").append(size).append(".png\",\"size\":\"").append(size).append("\"}");
                }
                body = ("{\"artist\":{\"name\":\"Nina\",\"image\":[" + images + "]}}").getBytes(StandardCharsets.UTF_8);
            }
            // The content length is the body's exact length, and the try block closes the response
            // stream, which ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // commit writes synchronously, so the base URL is in place before any loader reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("lastfm_base_url", host + "/2.0/").commit();
    }

    private static byte[] readAll(InputStream stream) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Copies one byte at a time until read returns -1 at the end of the stream.
        for (int b = stream.read(); b != -1; b = stream.read()) bytes.write(b);
        return bytes.toByteArray();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void artistScreenShowsTheArtworkLastfmNames() throws Exception {
        AppCompatActivity host = Screens.host(ArtistDetailFragment.newInstance(new Artist(1, "Nina", 1, 1), false, null));
        // The artist screen must fetch both the mega and the medium image named in the info answer
        // before the test goes on.
        Screens.idleUntil(() -> requests.contains("/img/mega.png") && requests.contains("/img/medium.png"));
        // The first request must be the artist.getinfo call for Nina, with the query exactly as
        // recorded.
        assertEquals("/2.0/?method=artist.getinfo&format=json&artist=Nina&api_key=", requests.get(0));
        assertTrue(requests.contains("/img/mega.png") && requests.contains("/img/medium.png"));
        assertEquals("Nina", ((CollapsingToolbarLayout) host.findViewById(R.id.collapsing_toolbar)).getTitle());
    }

    @Test
    public void artistImageComesFromTheUrlLastfmNames() throws Exception {
        // The artist image fetcher looks the URL up through artist.getinfo and returns the body of
        // its last request, /img/medium.png, which the server fills with IMAGE.
        InputStream stream = new ArtistSourceLoader()
                .getResourceFetcher(new ArtistsAdapter.ArtistImage(app, "Nina"), 100, 100)
                .loadData(Priority.NORMAL);
        assertArrayEquals(IMAGE, readAll(stream));
        assertEquals("/2.0/?method=artist.getinfo&format=json&artist=Nina&api_key=", requests.get(0));
        assertEquals("/img/medium.png", requests.get(requests.size() - 1));
    }

    @Test
    public void songArtIsItsCoverFile() throws Exception {
        File cover = new File(app.getFilesDir(), "cover.jpg");
        Files.write(cover.toPath(), IMAGE);
        Song song = Screens.song(1, 7, "One", "Band", 1);
        // coverUrl is set only on the in-memory song after saving, and the loader must return
        // exactly that file's bytes.
        song.coverUrl = cover.getPath();
        InputStream stream = new ArtSourceLoader().getResourceFetcher(song, 100, 100).loadData(Priority.NORMAL);
        assertArrayEquals(IMAGE, readAll(stream));
    }
}
