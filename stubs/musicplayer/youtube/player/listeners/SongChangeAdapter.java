// Stand-in for the app's repackaged YouTube IFrame player library (musicplayer.youtube.player,
// served by no registry): not that library. A SongChangeListener that ignores every report.
package musicplayer.youtube.player.listeners;

import musicplayer.youtube.player.PlayerConstants;

public class SongChangeAdapter implements SongChangeListener {

    @Override
    public void onReady() {
    }

    @Override
    public void onStateChange(PlayerConstants.PlayerState state) {
    }

    @Override
    public void onCurrentSecond(float second) {
    }

    @Override
    public void onProgress(float second) {
    }

    @Override
    public void onVideoDuration(float duration) {
    }

    @Override
    public void onVideoId(String videoId) {
    }

    @Override
    public void onError(PlayerConstants.PlayerError error) {
    }

    @Override
    public void onErrorMessage(String error) {
    }
}
