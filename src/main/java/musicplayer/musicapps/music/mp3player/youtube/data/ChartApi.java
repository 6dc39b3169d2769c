package musicplayer.musicapps.music.mp3player.youtube.data;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.List;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The chart backend: chart and genre playlists as JSON (see Playlist and Tracker). Its base URL
 * is the "chart_server_url" setting, by default string chart_server_url (this machine).
 */
public interface ChartApi {

    /** The playlists with the given comma-separated ids, each with its tracks. */
    @GET("playlists")
    Call<List<Playlist>> getPlaylists(@Query("ids") String ids);

    /** The genre playlists, without tracks. */
    @GET("genres")
    Call<List<Playlist>> getGenres();

    static ChartApi create(Context context) {
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("chart_server_url", context.getString(R.string.chart_server_url));
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ChartApi.class);
    }
}
