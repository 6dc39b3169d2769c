// Stand-in for the app's repackaged YouTube IFrame player library (musicplayer.youtube.player,
// served by no registry): not that library. What IFrameYouTubePlayerView reports to its listeners.
package musicplayer.youtube.player.listeners;

import musicplayer.youtube.player.PlayerConstants;

public interface SongChangeListener {

    /** The player is set up; reported once, to the listeners added by then. */
    void onReady();

    void onStateChange(PlayerConstants.PlayerState state);

    /** Playback position in seconds, on a seek or a pause. */
    void onCurrentSecond(float second);

    /** Playback position in seconds, for saving where to resume (reported with onCurrentSecond). */
    void onProgress(float second);

    void onVideoDuration(float duration);

    void onVideoId(String videoId);

    void onError(PlayerConstants.PlayerError error);

    void onErrorMessage(String error);
}
