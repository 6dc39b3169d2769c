package musicplayer.musicapps.music.mp3player.utils;

import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;

/**
 * Tints a floating action button with one colour in every state.
 */
public class FabTint {

    public static void apply(FloatingActionButton fab, int color) {
        fab.setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
