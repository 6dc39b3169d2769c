package musicplayer.musicapps.music.mp3player.youtube.data;

import com.squareup.sqlbrite2.BriteDatabase;

import java.util.List;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.utils.AppContext;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * The online charts' data: chart and genre playlists from the chart backend (ChartApi), their
 * icons and names, and the online section's database.
 */
public class ChartRepository {
    private static final ChartRepository instance = new ChartRepository();

    private ChartRepository() {
    }

    public static ChartRepository getInstance() {
        return instance;
    }

    public BriteDatabase getClient() {
        return YoutubeDbHelper.getInstance().getDatabase();
    }

    private static final int[] CHART_ICONS = {R.drawable.ic_chart_billboard, R.drawable.ic_chart_uk,
            R.drawable.ic_chart_spotify, R.drawable.ic_chart_itunes, R.drawable.ic_chart_youtube,
            R.drawable.ic_chart_top_tracks, R.drawable.ic_chart_latest, R.drawable.ic_genre_pop,
            R.drawable.ic_genre_hip_hop, R.drawable.ic_genre_latin, R.drawable.ic_genre_edm,
            R.drawable.ic_genre_country, R.drawable.ic_genre_alternative, R.drawable.ic_genre_rock,
            R.drawable.ic_genre_indie, R.drawable.ic_genre_regional_mexican, R.drawable.ic_genre_christian,
            R.drawable.ic_genre_electronic, R.drawable.ic_genre_metal};
    private static final String[] CHART_NAMES = {"Billboard", "UK Charts", "Spotify", "iTunes", "Youtube",
            "Top Tracks", "New Tracks", "Pop", "Hip Hop", "Latin", "EDM", "Country", "Alternative", "Rock",
            "Indie", "Regional Mexican", "Christian", "Electronic", "Metal"};

    /** The genre playlists (ids 8 to 19) from the chart backend. */
    public static Call<List<Playlist>> fetchGenreCharts() {
        return getInstance().getChartApi().getGenres();
    }

    /** Fetches the playlists with the given ids, each with its tracks. */
    public void getPlaylists(int[] ids, Callback<List<Playlist>> callback) {
        StringBuilder query = new StringBuilder();
        for (int id : ids) {
            if (query.length() > 0) query.append(',');
            query.append(id);
        }
        getChartApi().getPlaylists(query.toString()).enqueue(callback);
    }

    private ChartApi getChartApi() {
        return ChartApi.create(AppContext.getInstance().getContext());
    }

    /** Icon of chart 1 to 7 or genre 8 to 19; other ids get the default artwork. */
    public static int getChartIcon(int id) {
        return id >= 1 && id <= CHART_ICONS.length ? CHART_ICONS[id - 1] : R.drawable.ic_music_default_big;
    }

    /** Name of chart or genre id, as analytics reports it. */
    public static String getChartName(int id) {
        return id >= 1 && id <= CHART_NAMES.length ? CHART_NAMES[id - 1] : String.valueOf(id);
    }
}
