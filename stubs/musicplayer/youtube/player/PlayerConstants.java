// Stand-in for the app's repackaged YouTube IFrame player library (musicplayer.youtube.player,
// served by no registry): not that library. The states and errors IFrameYouTubePlayerView reports.
package musicplayer.youtube.player;

public final class PlayerConstants {

    private PlayerConstants() {
    }

    public enum PlayerState {
        UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
    }

    public enum PlayerError {
        INVALID_PARAMETER_IN_REQUEST
    }
}
