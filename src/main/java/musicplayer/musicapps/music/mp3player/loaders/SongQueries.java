package musicplayer.musicapps.music.mp3player.loaders;

import android.content.Context;

import musicplayer.musicapps.music.mp3player.data.SongRepository;
import musicplayer.musicapps.music.mp3player.model.Song;

/**
 * Song look-ups for the file browser; the library answers them.
 */
public final class SongQueries {

    private SongQueries() {
    }

    public static Song findSong(Context context, String path) {
        return SongRepository.getSongByPath(context, path);
    }
}
