package musicplayer.musicapps.music.mp3player.youtube.data;

import com.squareup.sqlbrite2.BriteDatabase;

/**
 * The online charts' data. For now it hands out the online section's database.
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
}
