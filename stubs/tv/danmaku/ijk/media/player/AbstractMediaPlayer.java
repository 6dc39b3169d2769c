// Stand-in for ijkplayer (tv.danmaku.ijk.media:ijkplayer-java): not the library. The common body
// of both stand-in players: each hands every call on to an android.media.MediaPlayer and reports
// its events as IMediaPlayer events.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Prepared events pass through the package-private onPrepared hook, which IjkMediaPlayer overrides
 * to start playback before the listener runs, while completion and error listeners are wrapped so
 * they receive this player; the data source string is kept here on each setDataSource and cleared
 * by reset.
 */
public abstract class AbstractMediaPlayer implements IMediaPlayer {

    final MediaPlayer mediaPlayer = new MediaPlayer();
    private String dataSource;
    private OnPreparedListener onPreparedListener;

    AbstractMediaPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
    }

    void onPrepared() {
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        dataSource = uri.toString();
        mediaPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        dataSource = path;
        mediaPlayer.setDataSource(path);
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void reset() {
        dataSource = null;
        mediaPlayer.reset();
    }

    @Override
    public void release() {
        mediaPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(long msec) {
        mediaPlayer.seekTo((int) msec);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public void setAudioSessionId(int sessionId) {
        mediaPlayer.setAudioSessionId(sessionId);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void setNextMediaPlayer(IMediaPlayer next) {
        if (next != null && !(next instanceof AbstractMediaPlayer)) {
            throw new IllegalArgumentException("next player is not chainable: " + next);
        }
        mediaPlayer.setNextMediaPlayer(next == null ? null : ((AbstractMediaPlayer) next).mediaPlayer);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(listener == null ? null
                : (mp, what, extra) -> listener.onError(this, what, extra));
    }
}
