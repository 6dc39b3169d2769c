// Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media:ijkplayer-java, a modified build with
// setNextMediaPlayer): not the library. Only the members the project calls.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public interface IMediaPlayer {

    void setDataSource(Context context, Uri uri) throws IOException;

    void setDataSource(String path) throws IOException;

    String getDataSource();

    void prepareAsync();

    void start();

    void stop();

    void pause();

    void reset();

    void release();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long msec);

    void setVolume(float leftVolume, float rightVolume);

    int getAudioSessionId();

    void setAudioSessionId(int sessionId);

    void setAudioStreamType(int streamType);

    void setWakeMode(Context context, int mode);

    /** Plays {@code next} gaplessly when this player completes; null removes the link. */
    void setNextMediaPlayer(IMediaPlayer next);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
