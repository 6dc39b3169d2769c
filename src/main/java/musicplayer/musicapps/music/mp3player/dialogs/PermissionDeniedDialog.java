package musicplayer.musicapps.music.mp3player.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.app.AlertDialog;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.MainActivity;

/**
 * Shown after storage access was denied while it may still be asked for again: the user can ask
 * again or leave the app, which cannot work without the music files.
 */
public class PermissionDeniedDialog extends AlertDialog {

    // MainActivity's message codes
    private static final int MSG_REQUEST_PERMISSION = 8194;
    private static final int MSG_FINISH = 8208;

    public PermissionDeniedDialog(Context context) {
        super(context);
        setTitle(R.string.permission_title);
        setMessage(context.getString(R.string.permission_denied_message));
        setCancelable(false);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.permission_allow),
                (dialog, which) -> MainActivity.postMessage(Message.obtain(null, MSG_REQUEST_PERMISSION), 0));
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.permission_exit),
                (dialog, which) -> MainActivity.postMessage(Message.obtain(null, MSG_FINISH), 0));
    }
}
