package musicplayer.musicapps.music.mp3player.ads;

import android.content.Context;

import musicplayer.musicapps.music.mp3player.utils.NetworkUtils;

/**
 * Whether a banner may be requested now: not while the device has no network, where no ad can
 * load.
 */
public class AdLoadGate {
    private static final AdLoadGate instance = new AdLoadGate();

    public static AdLoadGate getInstance() {
        return instance;
    }

    public boolean isBlocked(Context context) {
        return !NetworkUtils.isNetworkConnected(context);
    }
}
