package musicplayer.musicapps.music.mp3player.http;

import okhttp3.OkHttpClient;

/**
 * Holds the one HTTP client that the image fetchers and the Last.fm client share.
 */
public class HttpManager {

    private static HttpManager instance;

    public final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }
}
