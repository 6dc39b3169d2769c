// Stand-in for the app's repackaged YouTube IFrame player view (musicplayer.youtube.player, served by
// no registry): not that library. The web player is a host that cannot be had here: this view shows
// only its cover image and a loading spinner and never reaches the network. Its state and listener
// plumbing work: loading a video reports its id, BUFFERING and then PLAYING; play, pause, cue and
// seek change the state and the position (counted in seconds from the time it has been playing)
// and report them; no duration is known, so none is reported.
package musicplayer.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import musicplayer.youtube.player.listeners.SongChangeListener;

public class IFrameYouTubePlayerView extends FrameLayout {

    public interface Callback {
        /** Called once when the player is set up. */
        void onResult(boolean ready);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SongChangeListener> listeners = new ArrayList<>();
    private final ImageView coverImage;
    private final ProgressBar loadingView;
    private Callback callback;
    private PlayerConstants.PlayerState state = PlayerConstants.PlayerState.UNSTARTED;
    private String videoId;
    private float second;
    private long playingSince;
    private boolean loading;

    public IFrameYouTubePlayerView(Context context) {
        super(context);
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
        handler.post(() -> {
            for (SongChangeListener listener : snapshot()) {
                listener.onReady();
            }
            if (callback != null) {
                callback.onResult(true);
            }
        });
    }

    private List<SongChangeListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    public void addListener(SongChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SongChangeListener listener) {
        listeners.remove(listener);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void loadVideo(String videoId, float startSeconds) {
        if (!cue(videoId, startSeconds)) {
            return;
        }
        setState(PlayerConstants.PlayerState.BUFFERING);
        handler.post(() -> {
            if (videoId.equals(this.videoId) && state == PlayerConstants.PlayerState.BUFFERING) {
                play();
            }
        });
    }

    public void cueVideo(String videoId, float startSeconds) {
        if (cue(videoId, startSeconds)) {
            setState(PlayerConstants.PlayerState.VIDEO_CUED);
        }
    }

    /** Cues the current video again at its current second, which stops its playback. */
    public void cueCurrentVideo() {
        cueVideo(videoId, getCurrentPosition());
    }

    private boolean cue(String videoId, float startSeconds) {
        if (TextUtils.isEmpty(videoId)) {
            for (SongChangeListener listener : snapshot()) {
                listener.onError(PlayerConstants.PlayerError.INVALID_PARAMETER_IN_REQUEST);
                listener.onErrorMessage(PlayerConstants.PlayerError.INVALID_PARAMETER_IN_REQUEST.name());
            }
            return false;
        }
        this.videoId = videoId;
        second = startSeconds;
        for (SongChangeListener listener : snapshot()) {
            listener.onVideoId(videoId);
        }
        return true;
    }

    public void play() {
        if (TextUtils.isEmpty(videoId) || state == PlayerConstants.PlayerState.PLAYING) {
            return;
        }
        playingSince = SystemClock.elapsedRealtime();
        setState(PlayerConstants.PlayerState.PLAYING);
    }

    public void pause() {
        if (state != PlayerConstants.PlayerState.PLAYING) {
            return;
        }
        second = getCurrentPosition();
        setState(PlayerConstants.PlayerState.PAUSED);
        reportPosition();
    }

    public void seekTo(float seconds) {
        second = Math.max(0f, seconds);
        playingSince = SystemClock.elapsedRealtime();
        reportPosition();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        callback = null;
        state = PlayerConstants.PlayerState.UNSTARTED;
        videoId = null;
        second = 0f;
    }

    private void setState(PlayerConstants.PlayerState state) {
        this.state = state;
        for (SongChangeListener listener : snapshot()) {
            listener.onStateChange(state);
        }
    }

    private void reportPosition() {
        float position = getCurrentPosition();
        for (SongChangeListener listener : snapshot()) {
            listener.onCurrentSecond(position);
            listener.onProgress(position);
        }
    }

    /** Position in seconds. */
    public float getCurrentPosition() {
        if (state != PlayerConstants.PlayerState.PLAYING) {
            return second;
        }
        return second + (SystemClock.elapsedRealtime() - playingSince) / 1000f;
    }

    /** Duration in seconds; 0 while unknown. */
    public float getDuration() {
        return 0f;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return state == PlayerConstants.PlayerState.PLAYING;
    }

    public boolean isBuffering() {
        return state == PlayerConstants.PlayerState.BUFFERING;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingView.setVisibility(loading ? VISIBLE : GONE);
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public void setCoverVisibility(int visibility) {
        coverImage.setVisibility(visibility);
    }
}
