package musicplayer.musicapps.music.mp3player.adapters;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import musicplayer.musicapps.music.mp3player.R;

/**
 * A row of colour swatches; a tap marks the swatch and hands its colour to the listener.
 */
public class PrimaryColorsAdapter extends RecyclerView.Adapter<PrimaryColorsAdapter.ItemHolder> {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final List<Integer> colors;
    private final OnColorSelectedListener listener;
    private int selectedPosition = -1;

    public PrimaryColorsAdapter(List<Integer> colors, OnColorSelectedListener listener) {
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_theme_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.icon.setImageResource(R.drawable.round_theme_color);
        holder.icon.setColorFilter(colors.get(position), PorterDuff.Mode.SRC_IN);
        holder.selection.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return colors.size();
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
                if (position == RecyclerView.NO_POSITION) return;
                int old = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(old);
                notifyItemChanged(position);
                listener.onColorSelected(colors.get(position));
            });
        }
    }
}
