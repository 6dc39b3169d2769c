/*
 * Fills the SwatchAdapter rows with a round theme drawable tinted to each colour in the given
 * list. The base class is constructed with -1. A click first goes through the base class's select,
 * then the chosen colour int reaches the listener.
 */
package musicplayer.musicapps.music.mp3player.adapters;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import java.util.List;

import musicplayer.musicapps.music.mp3player.R;

/**
 * A row of colour swatches; a tap marks the swatch and hands its colour to the listener.
 */
public class PrimaryColorsAdapter extends SwatchAdapter {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final List<Integer> colors;
    private final OnColorSelectedListener listener;

    public PrimaryColorsAdapter(List<Integer> colors, OnColorSelectedListener listener) {
        super(-1);
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    void bindIcon(ImageView icon, int position) {
        icon.setImageResource(R.drawable.round_theme_color);
        // SRC_IN keeps the drawable's shape and paints it entirely in the swatch colour.
        icon.setColorFilter(colors.get(position), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    void onItemClicked(int position) {
        select(position);
        listener.onColorSelected(colors.get(position));
    }
}
