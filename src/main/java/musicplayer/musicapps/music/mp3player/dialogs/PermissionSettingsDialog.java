/*
 * A dialog shown after storage permission was denied for good, with two buttons that each post a
 * message code to MainActivity: one opens the system settings and the other finishes the app.
 */
package musicplayer.musicapps.music.mp3player.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.MainActivity;

/**
 * Shown when storage access was denied for good: only the system settings can grant it now.
 */
public class PermissionSettingsDialog extends AlertDialog {

    // MainActivity's message codes
    private static final int MSG_GO_SETTINGS = 8196;
    /**
     * Same code as PermissionDeniedDialog's exit message, so both dialogs end the app the same
     * way.
     */
    private static final int MSG_FINISH = 8208;

    public PermissionSettingsDialog(Context context) {
        super(context);
        setTitle(R.string.permission_title);
        setMessage(context.getString(R.string.permission_settings_message));
        // Back and outside taps cannot dismiss it, so the user must pick one of the two buttons.
        setCancelable(false);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.permission_go_settings),
                (dialog, which) -> MainActivity.postMessage(Message.obtain(null, MSG_GO_SETTINGS), 0));
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.permission_exit),
                (dialog, which) -> MainActivity.postMessage(Message.obtain(null, MSG_FINISH), 0));
    }
}
