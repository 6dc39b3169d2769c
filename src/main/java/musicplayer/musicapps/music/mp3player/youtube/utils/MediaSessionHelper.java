/*
 * Ties a media session and a headphone-unplug receiver to one Listener. create binds the listener,
 * and start builds and activates the session and registers the receiver. Every started helper is
 * kept in a static list. The static unregisterListener walks that list and stops each helper
 * holding the given listener, which is the only path to the private stop. The callbacks only
 * forward to the listener, except that play/pause and headset-hook presses both become
 * onPlayPause.
 */
package musicplayer.musicapps.music.mp3player.youtube.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Media session of the online player: media buttons and transport controls, plus the
 * "becoming noisy" broadcast (headphones unplugged), all handed to one Listener.
 */
public class MediaSessionHelper {

    public interface Listener {
        void onBecomingNoisy();

        void onPlayPause();

        void onPlay();

        void onPause();

        void onSkipToPrevious();

        void onSkipToNext();
    }

    /**
     * Shared by all helpers: a helper joins on start and leaves only through unregisterListener,
     * which matches by listener identity.
     */
    private static final List<MediaSessionHelper> started = new ArrayList<>();

    private final Listener listener;
    private MediaSessionCompat session;

    /**
     * Kept in a field so that stop unregisters the very object that start registered.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            listener.onBecomingNoisy();
        }
    };

    private MediaSessionHelper(Listener listener) {
        this.listener = listener;
    }

    public static MediaSessionHelper create(Listener listener) {
        return new MediaSessionHelper(listener);
    }

    public MediaSessionCompat getSession() {
        return session;
    }

    public void start(Context context) {
        session = new MediaSessionCompat(context, "YoutubePlayer");
        // Asks for media button and transport control events to be delivered to the callback
        // below.
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only the key-down half counts, so one press, down then up, toggles playback once
                // rather than twice.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                        || event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)) {
                    listener.onPlayPause();
                    return true;
                }
                // Other keys fall through to the default handling, which turns play, pause, next
                // and previous keys into the callbacks below.
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            @Override
            public void onPlay() {
                listener.onPlay();
            }

            @Override
            public void onPause() {
                listener.onPause();
            }

            @Override
            public void onSkipToNext() {
                listener.onSkipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                listener.onSkipToPrevious();
            }
        });
        session.setActive(true);
        // stop unregisters on the context it is given. A context other than this one makes
        // unregisterReceiver throw IllegalArgumentException.
        context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        started.add(this);
    }

    private void stop(Context context) {
        // After this the session is released and set to null, so getSession returns null.
        context.unregisterReceiver(noisyReceiver);
        session.setActive(false);
        session.release();
        session = null;
    }

    /** Stops every session started for this listener. */
    public static void unregisterListener(Context context, Listener listener) {
        // Walks a copy, because removing from started inside a loop over started itself would
        // throw ConcurrentModificationException. A listener with no started helper changes
        // nothing.
        for (MediaSessionHelper helper : new ArrayList<>(started)) {
            if (helper.listener == listener) {
                helper.stop(context);
                started.remove(helper);
            }
        }
    }
}
