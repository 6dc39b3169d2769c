package musicplayer.musicapps.music.mp3player.events;

import android.app.Activity;

import java.util.List;

import musicplayer.musicapps.music.mp3player.model.Song;

/**
 * Asks for the given songs to be deleted from the device; posted on PlayerEvents.deleteRequests by
 * the file browser and the multi-select screen.
 */
public class DeleteSongs {

    public final Activity activity;
    public final List<Song> songs;

    public DeleteSongs(Activity activity, List<Song> songs) {
        this.activity = activity;
        this.songs = songs;
    }
}
