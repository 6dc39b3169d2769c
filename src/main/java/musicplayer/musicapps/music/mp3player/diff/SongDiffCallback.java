package musicplayer.musicapps.music.mp3player.diff;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import java.util.List;

import musicplayer.musicapps.music.mp3player.model.Song;

/**
 * Compares a new song list with the one shown: the same id is the same row, and its content is
 * unchanged while title and artist are.
 */
public class SongDiffCallback extends DiffUtil.Callback {

    private final List<Song> newList;
    private final List<Song> oldList;

    public SongDiffCallback(List<Song> newList, List<Song> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).id == newList.get(newItemPosition).id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Song oldSong = oldList.get(oldItemPosition);
        Song newSong = newList.get(newItemPosition);
        return TextUtils.equals(oldSong.title, newSong.title)
                && TextUtils.equals(oldSong.artist, newSong.artist);
    }
}
