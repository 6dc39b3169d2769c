/*
 * Builds one Retrofit service for the Last.fm API on the shared OkHttp client with Gson parsing,
 * and keeps it in a static instance. The instance is rebuilt whenever the stored base URL differs
 * from the one it was built with. Artist look-ups either return the raw call or turn its outcome
 * into the callback's two answers. Scrobbles need a stored session key, post form fields, and
 * ignore the outcome.
 */
package musicplayer.musicapps.music.mp3player.http.lastfmapi;

import android.content.Context;
import android.preference.PreferenceManager;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.http.HttpManager;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.callbacks.ArtistInfoCallback;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.ArtistInfo;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.ArtistQuery;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.LastfmUserSession;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.ScrobbleInfo;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.ScrobbleQuery;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Talks to the Last.fm web API: artist info (with its images) and scrobbles. The API's base URL is
 * the setting "lastfm_base_url" (default: string lastfm_base_url, a server on this machine).
 */
public class LastfmClient {

    /**
     * Each method adds its fixed method and format query to the base URL. The GET passes artist
     * and api_key as query parameters, while the POST sends its values as a form-encoded body.
     */
    interface LastfmService {
        @GET("?method=artist.getinfo&format=json")
        Call<ArtistInfo> getArtistInfo(@Query("artist") String artist, @Query("api_key") String apiKey);

        @FormUrlEncoded
        @POST("?method=track.scrobble&format=json")
        Call<ScrobbleInfo> scrobble(@Field("artist") String artist, @Field("track") String track,
                                    @Field("timestamp") long timestamp, @Field("sk") String sessionKey,
                                    @Field("api_key") String apiKey);
    }

    private static LastfmClient instance;

    private final Context context;
    private final String baseUrl;
    private final LastfmService service;

    /**
     * Only the application context is kept, so the static instance holds no activity alive.
     */
    private LastfmClient(Context context, String baseUrl) {
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HttpManager.getInstance().client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LastfmService.class);
    }

    /**
     * The client is built again when the base URL setting has changed since the last call.
     */
    public static synchronized LastfmClient getInstance(Context context) {
        // The setting is read on every call, so a changed URL takes effect on the next
        // getInstance. Callers that kept the old instance go on using the old URL.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("lastfm_base_url", context.getString(R.string.lastfm_base_url));
        // For example, if the setting moves from URL A to URL B, the next call sees A differ from
        // B and builds a new client for B.
        if (instance == null || !instance.baseUrl.equals(baseUrl)) {
            instance = new LastfmClient(context, baseUrl);
        }
        return instance;
    }

    public Call<ArtistInfo> getArtistInfo(String artistName) {
        // The API key comes from a string resource and is added to each request.
        return service.getArtistInfo(artistName, context.getString(R.string.lastfm_api_key));
    }

    /**
     * Answers on the main thread: the artist, or onError when the request fails or the answer
     * holds no artist.
     */
    public void getArtistInfo(ArtistQuery query, final ArtistInfoCallback callback) {
        // The request runs asynchronously; enqueue returns at once.
        getArtistInfo(query.mArtist).enqueue(new Callback<ArtistInfo>() {
            @Override
            public void onResponse(Call<ArtistInfo> call, Response<ArtistInfo> response) {
                // Retrofit gives a null body for a non-successful HTTP status or an empty answer.
                ArtistInfo info = response.body();
                // A successful answer that lacks the artist object, such as an API error reply,
                // also ends in onError.
                if (info != null && info.mArtist != null) {
                    callback.onArtistLoaded(info.mArtist);
                } else {
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Call<ArtistInfo> call, Throwable t) {
                // Network errors and parse failures land here.
                callback.onError();
            }
        });
    }

    /**
     * Reports a played track for the signed-in user; without a session nothing is sent.
     */
    public void scrobble(ScrobbleQuery query) {
        LastfmUserSession session = LastfmUserSession.getSession(context);
        if (session == null) {
            return;
        }
        // The session key goes in the sk field, and the timestamp is in seconds as ScrobbleQuery
        // holds it.
        service.scrobble(query.mArtist, query.mTrack, query.mTimestamp, session.mToken,
                context.getString(R.string.lastfm_api_key)).enqueue(new Callback<ScrobbleInfo>() {
            // Both results are ignored: nothing is retried or reported back to the caller.
            @Override
            public void onResponse(Call<ScrobbleInfo> call, Response<ScrobbleInfo> response) {
            }

            @Override
            public void onFailure(Call<ScrobbleInfo> call, Throwable t) {
            }
        });
    }
}
