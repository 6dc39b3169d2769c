package musicplayer.musicapps.music.mp3player.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;

/**
 * Base of the detail screens with a collapsing header. Once the header artwork is loaded, its
 * palette gives accentColor (for the button) and scrimColor (for the collapsed toolbar); both stay
 * -1 while there is no artwork colour.
 */
public class BaseDetailFragment extends Fragment {

    protected CollapsingToolbarLayout collapsingToolbar;
    protected int accentColor = -1;
    protected int scrimColor = -1;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected void onArtworkLoaded(Bitmap bitmap) {
        updateColorsFromBitmap(bitmap);
    }

    protected void updateColorsFromBitmap(Bitmap bitmap) {
        if (bitmap == null || !isAdded()) return;
        Palette palette = Palette.from(bitmap).generate();
        Palette.Swatch swatch = palette.getVibrantSwatch() != null ? palette.getVibrantSwatch()
                : palette.getDominantSwatch();
        if (swatch == null) return;
        accentColor = swatch.getRgb();
        scrimColor = palette.getDarkMutedColor(accentColor);
        if (collapsingToolbar != null) {
            collapsingToolbar.setContentScrimColor(scrimColor);
        }
        updateFabIcon(accentColor);
    }

    /**
     * Screens with a floating button tint it here; -1 means the theme colour.
     */
    protected void updateFabIcon(int color) {
    }
}
