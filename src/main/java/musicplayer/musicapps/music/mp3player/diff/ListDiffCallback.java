package musicplayer.musicapps.music.mp3player.diff;

import android.support.v7.util.DiffUtil;

import java.util.List;

/**
 * Compares a new list with the one shown: items with the same id are the same row, and
 * sameContent tells whether such a row changed.
 */
abstract class ListDiffCallback<T> extends DiffUtil.Callback {

    private final List<T> newList;
    private final List<T> oldList;

    ListDiffCallback(List<T> newList, List<T> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    abstract long idOf(T item);

    abstract boolean sameContent(T oldItem, T newItem);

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
        return idOf(oldList.get(oldItemPosition)) == idOf(newList.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return sameContent(oldList.get(oldItemPosition), newList.get(newItemPosition));
    }
}
