/*
 * Base adapter for a row of item_theme_color swatches with one marked item. Subclasses supply each
 * position's icon and handle taps, while this class inflates the rows and shows the mark only on
 * selectPosition. Taps reach onItemClicked through each holder's click listener, and select moves
 * the mark by rebinding just the old and new rows.
 */
package musicplayer.musicapps.music.mp3player.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import musicplayer.musicapps.music.mp3player.R;

/**
 * A row of swatches (item_theme_color), one of them marked as selected: subclasses draw each
 * swatch and act on a tap.
 */
abstract class SwatchAdapter extends RecyclerView.Adapter<SwatchAdapter.ItemHolder> {

    /**
     * Index of the marked row. Writes that bypass select are not shown until the affected rows are
     * rebound.
     */
    int selectPosition;

    SwatchAdapter(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    abstract void bindIcon(ImageView icon, int position);

    abstract void onItemClicked(int position);

    /** Moves the mark to position. */
    void select(int position) {
        int old = selectPosition;
        selectPosition = position;
        // Both rows are rebound: the old one hides its mark and the new one shows it. If position
        // equals old, that one row is simply rebound twice.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindIcon(holder.icon, position);
        holder.selection.setVisibility(position == selectPosition ? View.VISIBLE : View.GONE);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final ImageView selection;

        ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            selection = (ImageView) itemView.findViewById(R.id.iv_selection);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION when the row was removed or the data
                // changed before the next layout, and such taps are ignored.
                if (position != RecyclerView.NO_POSITION) onItemClicked(position);
            });
        }
    }
}
