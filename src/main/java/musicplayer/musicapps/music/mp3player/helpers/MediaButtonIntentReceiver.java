/*
 * Turns media-button broadcasts into MusicService commands. Only a first key-down of six key codes
 * passes; each maps to a command string, a shared wake lock is taken, and a command intent marked
 * as from a media button starts the service. The lock is one static shared by all receivers and is
 * released by completeIntent or after its timeout.
 */
package musicplayer.musicapps.music.mp3player.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.view.KeyEvent;

import musicplayer.musicapps.music.mp3player.MusicService;

/**
 * Turns headset and media keys into MusicService commands. A wake lock is held from the key press
 * until the service has taken the command (completeIntent).
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    /**
     * Made once on first use and kept for the process.
     */
    private static PowerManager.WakeLock wakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Key-ups and auto-repeats are ignored, so a held key sends one command.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        String command;
        switch (event.getKeyCode()) {
            // The headset hook and play/pause both toggle.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                command = "togglepause";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                command = "play";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                command = "pause";
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                command = "stop";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                command = "next";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                command = "previous";
                break;
            // Other keys return before any lock is taken or the service started.
            default:
                return;
        }
        acquireWakeLock(context);
        Intent commandIntent = new Intent(context, MusicService.class);
        commandIntent.setAction("musicplayer.musicapps.music.mp3player.musicservicecommand");
        commandIntent.putExtra("command", command);
        commandIntent.putExtra("frommediabutton", true);
        // From Android O, a service started from the background must be started as a foreground
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(commandIntent);
        } else {
            context.startService(commandIntent);
        }
        // Only ordered broadcasts can be aborted; lower-priority receivers then do not get the
        // key.
        if (isOrderedBroadcast()) {
            abortBroadcast();
        }
    }

    private static synchronized void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU running while the screen may be off.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MusicPlayer:MediaButton");
            // Not reference-counted, so one release ends it however many presses acquired it.
            wakeLock.setReferenceCounted(false);
        }
        // Released by completeIntent, or after 10 s at most.
        wakeLock.acquire(10000L);
    }

    /**
     * Called by MusicService once it has the command of a media-button intent.
     */
    public static synchronized void completeIntent(Intent intent) {
        // Null when no key has been handled in this process; then there is nothing to release.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }
}
