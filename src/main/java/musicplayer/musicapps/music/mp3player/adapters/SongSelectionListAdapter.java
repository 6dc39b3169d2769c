/*
 * Shows data behind a fixed header at adapter position 0, so song i sits at position i+1 and the
 * item count is one more than the list size. The selection is kept in two places that stay in
 * step: each SelectableSong's selected flag and the selectedIds list, which toggle and toggleAll
 * update together. A tap on a song counts only in selection mode and at a position above 0, and a
 * tap on the header toggles every song. After each change the header icon is redrawn and the
 * listener gets the old and new counts.
 */
package musicplayer.musicapps.music.mp3player.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.SelectableSong;

/**
 * Songs with a check box each, below a "select all" header row. The selection is kept as song ids,
 * so it survives a reload of the list; the listener hears each change as (old count, new count).
 */
public class SongSelectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface SelectionChangedListener {
        void onSelectionChanged(int oldCount, int newCount);
    }

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_SONG = 0;

    private final Activity activity;
    private final View headerView;
    private final SelectionChangedListener listener;
    /**
     * Ids of the selected songs in the order they were picked; getSelectedIds returns this live
     * list, not a copy.
     */
    private final List<Long> selectedIds = new ArrayList<>();
    private List<SelectableSong> data;
    private boolean selectionMode;

    public SongSelectionListAdapter(Activity activity, List<SelectableSong> data, View headerView,
                                    SelectionChangedListener listener) {
        this.activity = activity;
        this.data = data;
        this.headerView = headerView;
        this.listener = listener;
        headerView.setOnClickListener(v -> toggleAll());
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Only swaps the list: selectedIds and the items' flags are left as they are, and the caller
     * has to notify the view.
     */
    public void setData(List<SelectableSong> data) {
        this.data = data;
    }

    private void toggleAll() {
        int oldCount = selectedIds.size();
        // Selects all unless everything is already selected. For example, 2 of 5 selected selects
        // all 5 and reports (2, 5), while 5 of 5 clears all and reports (5, 0). With an empty
        // list, 0 < 0 is false, so it clears and reports (0, 0).
        boolean selectAll = oldCount < data.size();
        // The list is rebuilt from scratch, so no id appears twice after a select-all.
        selectedIds.clear();
        for (SelectableSong item : data) {
            item.selected = selectAll;
            if (selectAll) selectedIds.add(item.id);
        }
        notifyDataSetChanged();
        listener.onSelectionChanged(oldCount, selectedIds.size());
    }

    private void toggle(int position) {
        // The position is shifted down by one to skip the header.
        SelectableSong item = data.get(position - 1);
        int oldCount = selectedIds.size();
        item.selected = !item.selected;
        if (item.selected) {
            selectedIds.add(item.id);
        } else {
            // selectedIds holds Long values, so this resolves to remove(Object) and drops the
            // first equal id rather than removing by index.
            selectedIds.remove(item.id);
        }
        // Only the tapped row is rebound, not the whole list.
        notifyItemChanged(position);
        // the header view is one view for good, so it is updated in place rather than rebound
        bindHeader();
        listener.onSelectionChanged(oldCount, selectedIds.size());
    }

    private static int checkIcon(boolean checked) {
        return checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a song.
        return position == 0 ? TYPE_HEADER : TYPE_SONG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Wraps the single header view given at construction; the anonymous subclass is needed
            // because ViewHolder is abstract.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (position == 0) {
            bindHeader();
            return;
        }
        ItemHolder holder = (ItemHolder) viewHolder;
        SelectableSong item = data.get(position - 1);
        holder.title.setText(item.title);
        holder.artist.setText(item.artist);
        holder.selection.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.selection.setImageResource(checkIcon(item.selected));
        Glide.with(activity.getApplicationContext()).load(item).placeholder(R.drawable.ic_default_song_icon)
                .error(R.drawable.ic_default_song_icon).dontAnimate().into(holder.albumArt);
    }

    private void bindHeader() {
        ImageView all = (ImageView) headerView.findViewById(R.id.iv_selection);
        // The select-all box is checked only when the list is non-empty and the number of ids
        // equals its size, so an empty list never shows it checked.
        all.setImageResource(checkIcon(!data.isEmpty() && selectedIds.size() == data.size()));
        all.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // The +1 is for the header, which is there even when data is empty.
        return data.size() + 1;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;
        final ImageView albumArt;
        final ImageView selection;

        ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.song_title);
            artist = (TextView) itemView.findViewById(R.id.song_artist);
            albumArt = (ImageView) itemView.findViewById(R.id.albumArt);
            selection = (ImageView) itemView.findViewById(R.id.iv_selection);
            itemView.findViewById(R.id.song_layout).setOnClickListener(v -> {
                int position = getAdapterPosition();
                // Outside selection mode a tap does nothing. Requiring position > 0 also skips the
                // header and NO_POSITION (-1).
                if (selectionMode && position > 0) toggle(position);
            });
        }
    }
}
