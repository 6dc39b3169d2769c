/*
 * Tracks one audio session id and one Equalizer effect per object, with
 * AudioEffect.ERROR_BAD_VALUE meaning that no session is held. openSession and enableEffects both
 * go through reloadEffects, which broadcasts the session as open, drops the old effect and builds
 * a new one from EqualizerHelper. disableEffects and releaseSession broadcast the close and free
 * the effect. disableEffects keeps sessionId, so a later enableEffects reopens the same session.
 */
package musicplayer.musicapps.music.mp3player;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;

import musicplayer.musicapps.music.mp3player.utils.EqualizerHelper;

/**
 * Hands MusicService's audio session to the system's audio-effect panel: an open session gets the
 * user's effects, a closed one loses them. The effects are switched off by closing the current
 * session and on by opening it again. The equalizer settings of the app (on or off, the preset)
 * are applied to the open session.
 */
public class Equalizer {
    private final Context context;
    /**
     * Every method tests against this value before it broadcasts or builds an effect for the
     * session.
     */
    private int sessionId = AudioEffect.ERROR_BAD_VALUE;
    /**
     * Starts true, so the first openSession applies effects without an enableEffects call.
     */
    private boolean enabled = true;
    /**
     * Owned here; releaseEffect frees it before each rebuild and on close, so at most one native
     * effect is held at a time.
     */
    private android.media.audiofx.Equalizer effect;

    public Equalizer(Context context) {
        // Keeps the application context, so the object holds no activity or service that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    public static void openSession(Context context, int sessionId) {
        context.sendBroadcast(sessionIntent(context, AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION, sessionId));
    }

    public static void closeSession(Context context, int sessionId) {
        context.sendBroadcast(sessionIntent(context, AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION, sessionId));
    }

    /**
     * The system panel reads the session, the sending package and the music content type from
     * these extras.
     */
    private static Intent sessionIntent(Context context, String action, int sessionId) {
        Intent intent = new Intent(action);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionId);
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        return intent;
    }

    public void openSession(int sessionId) {
        this.sessionId = sessionId;
        reloadEffects();
    }

    /**
     * The close broadcast goes out for any id. Local state is cleared only when the id is the
     * tracked one, so closing an old session leaves the current one in place.
     */
    public void releaseSession(int sessionId) {
        closeSession(context, sessionId);
        if (this.sessionId == sessionId) {
            this.sessionId = AudioEffect.ERROR_BAD_VALUE;
            releaseEffect();
        }
    }

    public void enableEffects() {
        enabled = true;
        reloadEffects();
    }

    public void disableEffects() {
        // Cleared before the close, so a refreshEffects call cannot broadcast the session open
        // again until enableEffects.
        enabled = false;
        if (sessionId != AudioEffect.ERROR_BAD_VALUE) {
            closeSession(context, sessionId);
        }
        releaseEffect();
    }

    /**
     * Closes and frees, then reopens and rebuilds, so the effect is built again from the current
     * settings.
     */
    public void resetEffects() {
        disableEffects();
        enableEffects();
    }

    public void refreshEffects() {
        if (enabled && sessionId != AudioEffect.ERROR_BAD_VALUE) {
            openSession(context, sessionId);
        }
    }

    /**
     * The old effect is released before the checks, so when effects are off or there is no
     * session, no effect stays alive.
     */
    public void reloadEffects() {
        refreshEffects();
        releaseEffect();
        EqualizerHelper settings = EqualizerHelper.getInstance(context);
        if (!enabled || sessionId == AudioEffect.ERROR_BAD_VALUE || !settings.isEnabled()) {
            return;
        }
        try {
            effect = new android.media.audiofx.Equalizer(0, sessionId);
            int preset = settings.getCurrentPreset();
            // Settings preset 0 is the custom setting and n is device preset n-1. For example,
            // preset 3 calls usePreset(2) when the device has at least 3 presets. An out-of-range
            // value leaves the effect enabled with no preset applied.
            if (preset > 0 && preset <= effect.getNumberOfPresets()) {
                effect.usePreset((short) (preset - 1));
            }
            effect.setEnabled(true);
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            // no audio effects on this device
            releaseEffect();
        }
    }

    private void releaseEffect() {
        if (effect != null) {
            effect.release();
            effect = null;
        }
    }

    /**
     * Goes through releaseSession, so both the close broadcast and the release happen. With no
     * session held, nothing is done.
     */
    public void destroy() {
        if (sessionId != AudioEffect.ERROR_BAD_VALUE) {
            releaseSession(sessionId);
        }
    }
}
