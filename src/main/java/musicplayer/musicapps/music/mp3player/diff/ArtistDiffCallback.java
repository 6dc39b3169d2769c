package musicplayer.musicapps.music.mp3player.diff;

import android.support.v7.util.DiffUtil;
import android.text.TextUtils;

import java.util.List;

import musicplayer.musicapps.music.mp3player.model.Artist;

/**
 * Compares a new artist list with the one shown: the same id is the same row, and its content is
 * unchanged while name and counts are.
 */
public class ArtistDiffCallback extends DiffUtil.Callback {

    private final List<Artist> newList;
    private final List<Artist> oldList;

    public ArtistDiffCallback(List<Artist> newList, List<Artist> oldList) {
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
        Artist oldArtist = oldList.get(oldItemPosition);
        Artist newArtist = newList.get(newItemPosition);
        return TextUtils.equals(oldArtist.name, newArtist.name)
                && oldArtist.albumCount == newArtist.albumCount
                && oldArtist.songCount == newArtist.songCount;
    }
}
