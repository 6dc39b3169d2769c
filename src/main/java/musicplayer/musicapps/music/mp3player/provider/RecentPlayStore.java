package musicplayer.musicapps.music.mp3player.provider;

import android.content.ContentValues;
import android.content.Context;

import musicplayer.musicapps.music.mp3player.data.MusicApp;

/**
 * Records the song that just started in the recently played list (RecentHistoryTable's table).
 */
public class RecentPlayStore {
    private static RecentPlayStore instance;

    public static synchronized RecentPlayStore getInstance() {
        if (instance == null) {
            instance = new RecentPlayStore();
        }
        return instance;
    }

    /**
     * A song already in the list moves to the top.
     */
    public void update(Context context, long songId) {
        ContentValues values = new ContentValues(2);
        values.put("songid", songId);
        values.put("timeplayed", System.currentTimeMillis());
        MusicApp.getInstance().getDatabase().insert("recenthistory", values);
    }
}
