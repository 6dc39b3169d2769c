/*
 * Shows the shared YouTube player in a landscape, immersive full-screen layout with overlay
 * controls for play/pause, previous, next and seeking. onCreateView caches the activity and
 * window, switches the window to full screen and moves the player view from YoutubePlayerManager
 * into playerContainer. It then registers one listener whose callbacks refresh the play state,
 * elapsed time, duration and track info. A shared stream of seek bar events tracks whether the
 * user is dragging, which stops player updates from moving the thumb, and forwards the user's
 * final position to the player. Touches on the root view toggle the control layer, which hides
 * itself after three seconds.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.ybq.android.spinkit.SpinKitView;
import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.fragments.BaseFragment;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.Logger;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.widgets.PlayPauseDrawable;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;
import musicplayer.youtube.player.IFrameYouTubePlayerView;
import musicplayer.youtube.player.PlayerConstants;
import musicplayer.youtube.player.listeners.SongChangeAdapter;
import musicplayer.youtube.player.listeners.SongChangeListener;

public class FullScreenPlayerFragment extends BaseFragment {

    /**
     * One drawable instance is installed in the play button and then morphed between its playing
     * and paused states, so icon changes go through this field rather than through the button.
     */
    PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();
    @BindView(R.id.player_container)
    FrameLayout playerContainer;
    @BindView(R.id.player_control_prev)
    ImageView previousButton;
    @BindView(R.id.player_control_next)
    ImageView nextButton;
    @BindView(R.id.play_button)
    FloatingActionButton playPauseButton;

    @BindView(R.id.tracker_progree_seekbar)
    SeekBar progressSeekBar;

    @BindView(R.id.tracker_title)
    TextView trackerTitle;
    @BindView(R.id.tracker_artist)
    TextView trackerArtist;

    @BindView(R.id.tracker_elapse)
    TextView trackerElapse;
    @BindView(R.id.tracker_duration)
    TextView trackerDuration;
    @BindView(R.id.loading_view)
    SpinKitView loadingView;

    @BindView(R.id.root_view)
    View rootView;
    private Unbinder unbinder;

    @BindView(R.id.control_layer)
    View controlLayer;
    /**
     * True from the user's first touch on the seek bar until release; while it is set,
     * updateProgress leaves the thumb where the user put it.
     */
    private boolean isSeeking;

    /**
     * Player view held by YoutubePlayerManager; the listener this fragment adds to it must be
     * removed in onDestroyView.
     */
    private IFrameYouTubePlayerView playerView;
    private SongChangeListener playerListener;

    // if playerlistener is invoked, we use this to see it the change is triggered by video change
    // or trigger by other change (like playing or stop)
    private String videoId;

    // Disposable for various rx observers
    private CompositeDisposable disposables = new CompositeDisposable();
    private int sdkVersion;
    /**
     * Cached in onCreateView before any setup helper runs, because setupFullscreenFlags,
     * setupSystemUi and onDestroyView all use it.
     */
    private Window window;
    private FragmentActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The SDK level, activity and window are set first, since setupSystemUi, setupControls and
        // the time-formatting calls read these fields.
        sdkVersion = Build.VERSION.SDK_INT;
        activity = getActivity();
        window = activity.getWindow();

        View root = inflater.inflate(R.layout.player_fullscreen, container, false);
        unbinder = ButterKnife.bind(this, root);

        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setupFullscreenFlags();
        setupSystemUi();
        unbinder = ButterKnife.bind(this, root);

        // Moves the shared player into this layout's container before the listener is added and
        // before setupUi reads the player's position, duration and state.
        attachPlayer();

        playerView = YoutubePlayerManager.getInstance().getPlayerView(activity);
        // getPlayerListener creates the listener once and caches it in playerListener, so
        // onDestroyView removes the very instance added here.
        playerView.addListener(getPlayerListener());
        
        setupUi();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but attachPlayerView only reattaches when the container has become
        // empty.
        attachPlayerView();
    }

    private void attachPlayerView() {
        // With one or more children the container already holds a view, and attachTo is skipped.
        if (playerContainer.getChildCount() < 1) {
            YoutubePlayerManager.getInstance().attachTo(playerContainer);
        }
    }

    @Override public void onDestroyView() {
        // The listener and subscriptions are dropped before unbind because their callbacks write
        // to views such as playPauseButton without null checks, and unbind sets those fields to
        // null.
        playerView.removeListener(playerListener);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(null);
        disposables.dispose();
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Order matters: setupControls installs the drawable that updatePlayState then sets from
     * playerView.isPlaying(), overriding the PlayerEvents.isPlaying value used inside
     * setupControls.
     */
    private void setupUi() {
        setupControls();
        updateTrackInfo();
        updatePlayState();
        updateProgress((int)playerView.getCurrentPosition());

        bindSeekBar();
        updateDuration();

        // hide the controls after a delay
        scheduleHide(3000);
        // ACTION_DOWN hides visible controls at once or shows hidden ones, and ACTION_UP restarts
        // the three-second timer. Returning true consumes the gesture, which is what makes
        // ACTION_UP reach this listener.
        rootView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (controlsVisible) {
                        scheduleHide(0);
                    } else {
                        showControls();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    scheduleHide(3000);
                    break;
            }
            return true;
        });
    }

    @OnClick(R.id.back_button)
    public void onBack() {
        activity.getSupportFragmentManager().popBackStack();
    }

    private void updateTrackInfo() {
        Tracker tracker = YoutubePlayerManager.getInstance().getCurrentVideo();
        // With no current video the title and artist views keep their text; onVideoId calls this
        // again when a new id arrives.
        if (tracker == null) {
            return;
        }
        trackerTitle.setText(tracker.getTitle());
        trackerArtist.setText(tracker.getArtist());
    }

    private void setupControls() {

        int accColor = ThemeUtils.getAccentColor(activity);
        if (playPauseButton != null) {
            playPauseDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            playPauseButton.setImageDrawable(playPauseDrawable);
            // The initial icon comes from the global PlayerEvents flag; updatePlayState, called
            // next in setupUi, resets it from the player itself.
            if (PlayerEvents.isPlaying) {
                playPauseDrawable.toPlayingState(false);
            } else {
                playPauseDrawable.toPausedState(false);
            }
        }
        if (playPauseButton != null) {
            playPauseButton.setBackgroundTintList(ColorStateList.valueOf(accColor));
        }
        if (progressSeekBar != null) {
            progressSeekBar.getProgressDrawable().setColorFilter(accColor,
                    PorterDuff.Mode.SRC_ATOP);
            progressSeekBar.getThumb().setColorFilter(accColor,
                    PorterDuff.Mode.SRC_ATOP);
        }

        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(v -> {
                // The analytics label is picked from PlayerEvents.isPlaying before togglePlayPause
                // runs, so it reflects the state the tap starts from.
                Analytics.sendEvent(activity, "全屏播放器点击情况", PlayerEvents.isPlaying ? "暂停" : "播放");
                YoutubePlayerManager.getInstance().togglePlayPause();
            });
        }
        nextButton.setOnClickListener(v -> YoutubePlayerManager.getInstance().playNext());
        previousButton.setOnClickListener(v -> YoutubePlayerManager.getInstance().playPrevious());

    }

    private void bindSeekBar() {
        // share lets both subscribers below use one change listener on the seek bar, and LATEST
        // keeps only the newest event if the main thread falls behind. Max is the player's
        // duration in whole seconds, so 215.7 s gives 215, and progress values are seconds as
        // well.
        if (progressSeekBar != null) {
            // Shared stream of seek bar change events
            Flowable<SeekBarChangeEvent> progressObs = RxSeekBar.changeEvents(progressSeekBar)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .ofType(SeekBarChangeEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .share();

            // Receive event from progress observable to update seek state
            disposables.add(
                progressObs.subscribe(event -> {
                    // Start and stop events bracket a drag; progress events pass through this
                    // subscriber without changing the flag.
                    if (event instanceof SeekBarStartChangeEvent) {
                        isSeeking = true;
                    } else if (event instanceof SeekBarStopChangeEvent) {
                        isSeeking = false;
                    }
                }, throwable -> {
                    Logger.logError(getClass().getSimpleName(), "Error in seek change event", throwable);
                })
            );

            // set max using current video duration
            progressSeekBar.setMax((int) playerView.getDuration());

            // This receive event from progress observer and update the player
            disposables.add(
                progressObs.ofType(SeekBarProgressChangeEvent.class)
                    .filter(SeekBarProgressChangeEvent::fromUser)
                    .debounce(15, TimeUnit.MILLISECONDS)
                    .subscribe(event -> {
                        // Only user-made changes get here, and only once 15 ms pass with no
                        // further change, so a quick drag from 30 to 90 sends 90 rather than every
                        // step between.
                        seekTo(event.progress());
                    }, throwable -> {
                        Logger.logError(getClass().getSimpleName(),
                                 "Error receiving seekbar progress",
                                 throwable);
                    })
            );
        }
    }

    private void seekTo(float seconds) {
        // The seek bar's whole-second progress widens to float seconds for the player.
        YoutubePlayerManager.getInstance().getPlayerView(activity).seekTo(seconds);
    }

    private void updatePlayState() {
        // While buffering, the spinner replaces the play button; in both branches the drawable
        // still follows playerView.isPlaying().
        if (playerView.isBuffering()) {
            playPauseButton.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        setPlayingState(playerView.isPlaying());
    }

    /**
     * Only the drawable changes here, so the button and spinner visibility set by updatePlayState
     * stay as they are.
     */
    public void setPlayingState(boolean isPlaying) {
        if (isPlaying) {
            playPauseDrawable.toPlayingState(false);
        } else {
            playPauseDrawable.toPausedState(false);
        }
    }

    private void updateProgress(int seconds) {
        // During a drag the thumb is left alone, but the elapsed label still tracks playback.
        // Callers truncate float seconds, so 12.9 shows as 12.
        if (progressSeekBar != null && !isSeeking) {
            progressSeekBar.setProgress(seconds);
        }

        if (trackerElapse != null) {
            trackerElapse.setText(PlatformUtils.formatTime(activity, seconds));
        }
    }

    private void attachPlayer() {
        YoutubePlayerManager.getInstance().attachTo(playerContainer);
    }

    public SongChangeListener getPlayerListener() {
        // Built once on first call; every callback updates this fragment's views, so it must stay
        // registered only while they are bound.
        if (playerListener == null) {
            playerListener = new SongChangeAdapter() {
                @Override public void onStateChange(PlayerConstants.PlayerState state) {
                    updatePlayState();
                }

                @Override public void onCurrentSecond(float currentPlayedSecond) {

                    updateProgress((int)currentPlayedSecond);
                }

                // The duration can arrive after bindSeekBar has set max, so both the max and the
                // duration label are refreshed here.
                @Override public void onVideoDuration(float videoDuration) {

                    // Update seek bar duration
                    if (progressSeekBar != null) {
                        progressSeekBar.setMax((int)videoDuration);
                    }
                    updateDuration();
                }

                @Override public void onVideoId(String videoId) {

                    // The stored videoId starts null, so the first id always triggers
                    // updateTrackInfo; repeats of the same id arriving with other changes are
                    // ignored.
                    if (!videoId.equals(FullScreenPlayerFragment.this.videoId)) {
                        FullScreenPlayerFragment.this.videoId = videoId;
                        updateTrackInfo();
                    }
                }
            };
        }
        return playerListener;
    }

    private void updateDuration() {
        if (trackerDuration != null) {
            // The duration is truncated to whole seconds before formatting, matching the seek
            // bar's max.
            trackerDuration.setText(PlatformUtils.formatTime(activity, (int) playerView.getDuration()));
        }
    }

    // Flags for keeping the fullscreen
    private void setupFullscreenFlags() {
        // On Lollipop and later the content is drawn under transparent system bars; on KitKat the
        // status bar only becomes translucent.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView()
                .setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void setupSystemUi() {
        // setSystemUiVisibility replaces the whole flag set, so this call supersedes the one in
        // setupFullscreenFlags and adds the flags that hide both bars; IMMERSIVE_STICKY lets a
        // swipe reveal them only briefly.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            final View decorView = getActivity().getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // A cleared fullscreen bit means the bars have come back, so the full flag set
                    // is applied again; changes that keep the bit set are ignored.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }
    }

    /**
     * Bound to the main looper, so the hide runnable always runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Changed only by showControls and the hide runnable; scheduleHide and showControls read it to
     * skip work.
     */
    private boolean controlsVisible = true;
    private Runnable hideControlsRunnable = () -> {
        // After unbind controlLayer is null, so a hide that fires then changes nothing.
        if (controlLayer != null) {
            controlLayer.setVisibility(View.GONE);
            controlsVisible = false;
        }
    };

    private void scheduleHide(int timeoutMillis) {
        // Hidden controls need no timer; otherwise any pending hide is replaced, so each call
        // restarts the countdown from its own timeout.
        if (!controlsVisible) return;

        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, timeoutMillis);
    }

    private void showControls() {
        // Cancels any pending hide so the controls just shown are not removed by an older timer.
        if (controlsVisible) return;

        handler.removeCallbacks(hideControlsRunnable);
        controlLayer.setVisibility(View.VISIBLE);
        controlsVisible = true;
    }
}
