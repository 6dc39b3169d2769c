package musicplayer.musicapps.music.mp3player.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * A detail screen whose header colours come from a bitmap it loads itself. hostActivity stays set
 * after detach, for background work that finishes later.
 */
public class PaletteFragment extends BaseDetailFragment {

    protected Activity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
    }

    protected void applyPalette(Bitmap bitmap) {
        updateColorsFromBitmap(bitmap);
    }
}
