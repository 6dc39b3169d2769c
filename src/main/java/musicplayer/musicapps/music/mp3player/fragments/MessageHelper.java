package musicplayer.musicapps.music.mp3player.fragments;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short messages as toasts. make builds every one; makeText is the plain form. The caller shows
 * the returned toast.
 */
public final class MessageHelper {

    private MessageHelper() {
    }

    /**
     * centered puts the toast in the middle of the screen instead of the system's place near the
     * bottom. The application context is used so the toast does not hold an activity.
     */
    public static Toast make(Context context, CharSequence text, boolean centered, int duration) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        if (centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        return toast;
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return make(context, text, false, duration);
    }
}
