package musicplayer.musicapps.music.mp3player.youtube.playback;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import musicplayer.musicapps.music.mp3player.utils.AppContext;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

/**
 * Hands playback between the local player and the online one, and starts or stops the
 * background (power-saving) player service.
 */
public class PlayerManager {
    private static final PlayerManager instance = new PlayerManager();

    public static PlayerManager getInstance() {
        return instance;
    }

    /**
     * The online player takes over: player type 1 is stored and announced, so the local service
     * stops and its sleep timer moves over (PlayerEvents).
     */
    public void onOnlinePlaybackStarted() {
        Context context = AppContext.getInstance().getContext();
        AppPreferences prefs = AppPreferences.getInstance(context);
        if (prefs.getPlayerType() == 0) {
            prefs.setPlayerType(1);
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("musicplayer.musicapps.music.mp3player.player_type_change"));
        }
    }

    public void play() {
        onOnlinePlaybackStarted();
    }

    /** Pauses the local player by handing over to the online one. */
    public void pause() {
        onOnlinePlaybackStarted();
    }

    public void start() {
        YoutubeHelper.startPowerSavingService(AppContext.getInstance().getContext());
    }

    /** Stops the background player (its one caller passes false: the online player goes on). */
    public void stop(boolean pausePlayer) {
        YoutubeHelper.stopPowerSavingService(AppContext.getInstance().getContext());
    }
}
