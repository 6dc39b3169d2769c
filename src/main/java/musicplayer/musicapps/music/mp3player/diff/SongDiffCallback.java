/*
 * Song rows are matched by id and count as unchanged when title and artist match, so changes to
 * other fields cause no rebind.
 */
package musicplayer.musicapps.music.mp3player.diff;

import android.text.TextUtils;

import java.util.List;

import musicplayer.musicapps.music.mp3player.model.Song;

/**
 * A song row is unchanged while its title and artist are.
 */
public class SongDiffCallback extends ListDiffCallback<Song> {

    public SongDiffCallback(List<Song> newList, List<Song> oldList) {
        super(newList, oldList);
    }

    @Override
    long idOf(Song song) {
        return song.id;
    }

    @Override
    boolean sameContent(Song oldSong, Song newSong) {
        // TextUtils.equals accepts null on either side, and two nulls count as equal.
        return TextUtils.equals(oldSong.title, newSong.title)
                && TextUtils.equals(oldSong.artist, newSong.artist);
    }
}
