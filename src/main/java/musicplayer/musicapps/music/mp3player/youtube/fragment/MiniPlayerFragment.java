/*
 * Runs the online video player screen. It places the shared YouTube player view from
 * YoutubePlayerManager into its cover container and sizes that container to 16:9. It keeps the
 * title, favourite, play/pause, repeat-mode and seek-bar views in step with the player. Player
 * callbacks reach the fragment through one lazily built SongChangeListener, which calls
 * updatePlayState, updateProgress, updateDuration and updateSongInfo. Button presses and seek-bar
 * drags go back to YoutubePlayerManager or the player view. onCreate must run before onCreateView,
 * which uses the window it captures, and onDestroyView releases the listeners and subscriptions
 * that onCreateView registers.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.ATEActivity;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent;
import com.github.ybq.android.spinkit.SpinKitView;
import com.obrobex.funnyad.effects.DisplayUtils;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import musicplayer.musicapps.music.mp3player.fragments.BaseFragment;
import musicplayer.musicapps.music.mp3player.fragments.MessageHelper;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.utils.ActivityLifecycleHelper;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.Logger;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;
import musicplayer.musicapps.music.mp3player.widgets.PlayPauseButton;
import musicplayer.musicapps.music.mp3player.widgets.PlayPauseDrawable;
import musicplayer.musicapps.music.mp3player.youtube.activity.YoutubeQueueActivity;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.utils.ThumbnailUrls;
import musicplayer.youtube.player.IFrameYouTubePlayerView;
import musicplayer.youtube.player.PlayerConstants;
import musicplayer.youtube.player.listeners.SongChangeAdapter;
import musicplayer.youtube.player.listeners.SongChangeListener;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * The view fields are bound by ButterKnife in onCreateView and released in onDestroyView, which is
 * why several update methods check them for null before use.
 */
public class MiniPlayerFragment extends BaseFragment {

    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.cover)
    FrameLayout player_container;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.play_pause_floating)
    FloatingActionButton playPauseFloating;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.play_pause)
    PlayPauseButton mPlayPause;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.previous)
    MaterialIconView previous;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.next)
    MaterialIconView next;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.elapsedtime)
    TextView elapsedtime;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.songduration)
    TextView songduration;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.seekbar)
    SeekBar mProgress;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.toolbar)
    Toolbar toolbar;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.shuffle)
    ImageView shuffle;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.fullscreen_mode)
    ImageView fullscreenMode;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.favourite)
    ImageView favourite;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.songtitle)
    TextView songtitle;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.songartist)
    TextView songartist;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.background_image)
    ImageView backgroundView;
    @BindView(musicplayer.musicapps.music.mp3player.youtube.R.id.loading)
    SpinKitView loadingView;

    /**
     * Returned by ButterKnife.bind in onCreateView; onDestroyView calls unbind on it, so a view
     * must have been created before the view is destroyed.
     */
    Unbinder unbinder;

    /**
     * Both theme values are read once in onCreate; accentColor later tints the floating play
     * button background, the seek bar track and the seek bar thumb.
     */
    String themeKey;
    int accentColor;

    /**
     * Captured in onCreate so that onCreateView can clear the fullscreen window flag when this
     * screen is shown.
     */
    private Window window;
    private int sdkVersion;

    /**
     * A single drawable instance is set on the floating button in setupControls and switched by
     * setPlaying, so play-state changes reach the button without setting a new image.
     */
    PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();

    /**
     * The player view is shared through YoutubePlayerManager rather than created here; this
     * fragment only adds and removes its own listener on it.
     */
    IFrameYouTubePlayerView youtubePlayer;

    /**
     * Written only by the seek-bar change-event subscriber and read by updateProgress; it is
     * accessed only on the main thread.
     */
    private boolean userSeeking;

    /**
     * Built lazily by getPlayerListener, so the instance added in onCreateView is the same one
     * removed in onDestroyView.
     */
    private SongChangeListener playerListener;
    private ActivityLifecycleHelper.Listener stateListener;
    /**
     * Non-null only while setupPlayerLayout is waiting for the first debounced layout pass; the
     * null check there keeps a second subscription from starting.
     */
    private Disposable layoutDisposable;
    /**
     * onDestroyView calls clear rather than dispose, so the container stays usable when the view
     * is created again and setupSeekBar adds new subscriptions.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private Activity hostActivity;

    /**
     * Runs before onCreateView and stores the SDK level, the host activity, its window and the
     * theme values that the view setup reads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        sdkVersion = Build.VERSION.SDK_INT;
        hostActivity = getActivity();
        // The window is stored before super.onCreate because onCreateView needs it to clear
        // FLAG_FULLSCREEN.
        window = hostActivity.getWindow();

        super.onCreate(savedInstanceState);
        themeKey = ThemeKeys.getThemeKey(getActivity());
        accentColor = ThemeUtils.getAccentColor(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Refreshes the host activity each time the fragment attaches, because the analytics calls
        // and the orientation request go through this field.
        hostActivity = getActivity();
    }

    /**
     * The order of steps matters here. Views must be bound before anything touches them, the
     * player listener is added before the player view is attached, and the layout observer needs
     * player_container to exist. The fragment also locks the activity to portrait while this
     * screen is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(musicplayer.musicapps.music.mp3player.R.layout.fragment_mini_youtube, container, false);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        unbinder = ButterKnife.bind(this, view);
        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The same player view is handed back by the manager each time; adding getPlayerListener()
        // is balanced by the removal in onDestroyView.
        youtubePlayer = YoutubePlayerManager.getInstance().getPlayerView(getActivity());
        youtubePlayer.addListener(getPlayerListener());
        bindPlayerContainer();
        setupPlayerLayout();
        setupViews();
        registerStateListener();

        return view;
    }

    /**
     * 连接播放器视图
     */
    private void bindPlayerContainer() {
        YoutubePlayerManager.getInstance().attachTo(player_container);
    }

    /**
     * Re-attaches the shared player view only when the container has no child. A container that
     * already holds the player is left alone, and nothing runs once the fragment is detached or
     * its views are unbound.
     */
    private void ensurePlayerAttached() {
        if (!isAdded() || player_container == null)
            return;

        if(player_container.getChildCount() < 1) {
            YoutubePlayerManager.getInstance().attachTo(player_container);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logScreen(getActivity(), "Online播放界面");
    }

    /**
     * Calls ensurePlayerAttached on every resume, so the player view is put back if the container
     * lost it while another screen was in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        ensurePlayerAttached();
        ATEActivity.applyCustomBackground(hostActivity);
    }

    /**
     * 调整播放器尺寸
     */
    private void setupPlayerLayout() {
        if (layoutDisposable == null) {
            layoutDisposable = RxView.globalLayouts(player_container)
                    .debounce(30, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            RelativeLayout parent = (RelativeLayout) player_container.getParent();
                            int width = (int) (parent.getMeasuredWidth() * 0.85f);
                            int height = parent.getMeasuredHeight();

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player_container.getLayoutParams();
                            // Worked example for a 1080×500 parent: width 918, and 918/500 = 1.836
                            // is above 1.778, so the width becomes 500*16/9 = 888. The container
                            // is then moved to the bottom centre of the parent, with a 60 dp top
                            // margin on the parent.
                            if ((float) width * 1.0f / height > 16.0 / 9) {
                                width = height * 16 / 9;
                                ((FrameLayout.LayoutParams)parent.getLayoutParams()).topMargin = DisplayUtils.dpToPx(context, 60.0F);
                                // Passing 0 as the subject removes the CENTER_IN_PARENT rule, so
                                // the bottom and horizontal-centre rules take effect instead.
                                params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                            } else {
                                // Worked example for a 1080×1600 parent: width 918, and the height
                                // becomes 918*9/16 = 516 after integer division.
                                height = width * 9 / 16;
                            }

                            params.width = width;
                            params.height = height;
                            player_container.setLayoutParams(params);

                            // The subscription ends itself after the first resize; onDestroyView
                            // disposes it as well if the view goes away before any layout passes.
                            layoutDisposable.dispose();
                            layoutDisposable = null;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Fills the views from the player's current state on every view creation. updateSongInfo first
     * sets the duration from the tracker, and when the player is already playing the last step
     * replaces it with the player's own duration.
     */
    private void setupViews() {
        setupToolbar();
        setupControls();
        updateSongInfo();
        updatePlayState();
        updateProgress((int) youtubePlayer.getCurrentPosition());
        setupShuffleButton();
        setupSeekBar();
        if (youtubePlayer.isPlaying()) {
            updateDuration((int) youtubePlayer.getDuration());
        }
    }


    /**
     * 背景模糊处理
     */
    private void loadBackground() {
        Tracker tracker = YoutubePlayerManager.getInstance().getCurrentVideo();
        Glide.with(context).load(ThumbnailUrls.getDefaultThumbnailUrl(tracker.getId()))
                .centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                // The fragment may be detached by the time the load fails; in that case no
                // fallback image is requested.
                if (!isAdded())
                    return false;
                // 加载图片失败,用默认音乐图片模糊处理
                Glide.with(context)
                        .load(musicplayer.musicapps.music.mp3player.youtube.R.drawable.ic_music_default_big)
                        .centerCrop()
                        .bitmapTransform(new com.zjs.glidetransform.BlurTransformation(context, 8, 4),
                                new com.zjs.glidetransform.ColorFilterTransformation(context, 1996488704))
                        .dontAnimate()
                        .into(backgroundView);
                // Returning false leaves Glide's own failure handling in place alongside the
                // fallback request started above.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).bitmapTransform(new com.zjs.glidetransform.BlurTransformation(getActivity(), 8, 1),
                new com.zjs.glidetransform.ColorFilterTransformation(context, 1996488704))
                .dontAnimate()
                .into(backgroundView);


    }

    // 确认后在YouTube中打开当前视频
    @OnClick(musicplayer.musicapps.music.mp3player.youtube.R.id.develop_with_youtube)
    public void onDevelopWithYoutubeClicked() {
        // The dialog only asks for confirmation; logging and the actual jump happen in
        // openInYoutube once the positive button is pressed.
        if (!isAdded())
            return;

        Analytics.logEvent(hostActivity,
                "在线音乐播放界面点击情况", "在Youtube观看点击量");
        new MaterialDialog.Builder(getActivity())
                .content(musicplayer.musicapps.music.mp3player.R.string.watch_video_on_youtube)
                .positiveText(musicplayer.musicapps.music.mp3player.R.string.button_ok)
                .negativeText(musicplayer.musicapps.music.mp3player.R.string.dialog_cancel)
                .onPositive((dialog, which) -> openInYoutube())
                .show();
    }

    /**
     * Opens the current video's watch URI through an ACTION_VIEW intent. It does nothing when no
     * video is current, and a failure to start the activity, such as no app handling the URI, is
     * caught and printed.
     */
    private void openInYoutube() {
        if (!isAdded())
            return;

        Tracker tracker = YoutubePlayerManager.getInstance().getCurrentVideo();
        if (tracker == null)
            return;


        Analytics.logEvent(hostActivity,
                "在线音乐播放界面点击情况", "在youtube观看跳转量");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(ThumbnailUrls.getWatchUri(tracker.getId()));
        try {
            getActivity().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 队列界面
    @OnClick(musicplayer.musicapps.music.mp3player.youtube.R.id.queue)
    public void onQueueClicked() {
        if (!isAdded())
            return;

        Analytics.logEvent(hostActivity,
                "在线音乐播放界面点击情况", "队列按钮点击量");
        getActivity().startActivity(new Intent(getActivity(), YoutubeQueueActivity.class));
    }

    // 播放模式设置
    private void setupShuffleButton() {
        // Each press asks the manager to move to the next play mode, then redraws the icon and
        // shows a toast with the new mode. Both of these read the mode back from the manager
        // rather than predicting it.
        shuffle.setOnClickListener(v -> {
            Analytics.logEvent(hostActivity,
                    "在线音乐播放界面点击情况", "模式切换");
            YoutubePlayerManager.getInstance().shuffle();
            updateRepeatIcon();
            showRepeatMode();
        });
        // Sets the icon for the mode already in effect when the view is created.
        updateRepeatIcon();

    }

    /**
     * Maps the manager's play mode to a message and an analytics label: 0 is loop, 1 is shuffle, 3
     * is single-track repeat, and any other value, including 2, keeps the default order message.
     * Errors from showing the message are caught, so the analytics event is still logged.
     */
    private void showRepeatMode() {
        int order = YoutubePlayerManager.getInstance().getPlayMode();
        int stringId = musicplayer.musicapps.music.mp3player.R.string.repeat_order;
        String name = "顺序";
        switch (order) {
            case 0:
                stringId = musicplayer.musicapps.music.mp3player.R.string.repeat_loop;
                name = "循环";
                break;
            case 1:
                stringId = musicplayer.musicapps.music.mp3player.R.string.repeat_shuffle;
                name = "随机";
                break;
            case 3:
                stringId = musicplayer.musicapps.music.mp3player.R.string.repeat_repeat;
                name = "单曲循环";
                break;
        }
        try {
            MessageHelper.make(getActivity(), getString(stringId), false
                    , Toast.LENGTH_SHORT).show();
        }catch (Throwable e){
            e.printStackTrace();
        }
        Analytics.logEvent(getActivity(),
                "Youtube全屏播放器点击情况", name);

    }

    // 进入全屏播放界面
    @OnClick(musicplayer.musicapps.music.mp3player.youtube.R.id.fullscreen_mode)
    public void onFullscreenMode() {
        if (!isAdded())
            return;
        Analytics.logEvent(hostActivity,
                "在线音乐播放界面点击情况", "全屏点击量");
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        String name = FullScreenPlayerFragment.class.getSimpleName();
        if (fragmentManager.findFragmentByTag(name) == null) {
            FullScreenPlayerFragment fragment = new FullScreenPlayerFragment();
            try {
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // has saved its state, and the try block catches any other failure from the
                // commit.
                fragmentManager.beginTransaction().replace(musicplayer.musicapps.music.mp3player.R.id.container, fragment, name).addToBackStack(name)
                        .commitAllowingStateLoss();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Called on view creation and on every video-id change from the player. It returns early when
     * no video is current, leaving the previous title, background and favourite state in place.
     */
    private void updateSongInfo() {
        Tracker tracker = YoutubePlayerManager.getInstance().getCurrentVideo();
        if (tracker == null) return;
        songtitle.setText(tracker.getTitle());
        songartist.setText(tracker.getArtist());
        loadBackground();
        updateDuration(tracker.getDuration());
        updateFavouriteState();
    }

    /**
     * Tints and wires the playback controls. The floating button's first icon is chosen from the
     * current play state; after that, player state changes redraw it through setPlaying.
     */
    private void setupControls() {
        if (mPlayPause != null && getActivity() != null) {
            mPlayPause.setColor(Color.WHITE);
        }

        if (playPauseFloating != null) {
            playPauseDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            playPauseFloating.setImageDrawable(playPauseDrawable);
            if (youtubePlayer.isPlaying()) {
                playPauseDrawable.showPause(false);
            } else {
                playPauseDrawable.showPlay(false);
            }
        }

        if (playPauseFloating != null) {
            playPauseFloating.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        }

        // 更改颜色
        if (mProgress != null) {
            mProgress.getProgressDrawable().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
            mProgress.getThumb().setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
        }

        if(playPauseFloating != null) {
            // The click only asks the manager to toggle playback; the icon changes later, when the
            // player reports the new state through onStateChange.
            playPauseFloating.setOnClickListener(v -> {
                if (!isAdded())
                    return;

                Analytics.logEvent(hostActivity,
                        "在线音乐播放界面点击情况", "暂停/播放");
                YoutubePlayerManager.getInstance().togglePlayPause();
            });
        }

        next.setOnClickListener(v -> {
            Analytics.logEvent(hostActivity,
                    "在线音乐播放界面点击情况", "下一曲");
            YoutubePlayerManager.getInstance().playNext();
        });

        previous.setOnClickListener(v -> {
            Analytics.logEvent(hostActivity,
                    "在线音乐播放界面点击情况", "上一曲");
            YoutubePlayerManager.getInstance().playPrevious();
        });
    }

    // ActionBar的设置
    private void setupToolbar() {
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar ab = ((AppCompatActivity) getActivity())
                    .getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");
        }
    }

    // 设置播放进度条
    private void setupSeekBar() {
        // share() lets both subscribers below use one listener on the seek bar. LATEST keeps only
        // the newest event if the subscribers fall behind.
        if (mProgress != null) {
            Flowable<SeekBarChangeEvent> observable = RxSeekBar.changeEvents(mProgress)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .ofType(SeekBarChangeEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .share();

            disposables.add(observable.subscribe(
                    new Consumer<SeekBarChangeEvent>() {
                        @Override
                        public void accept(SeekBarChangeEvent event) throws Exception {
                            // userSeeking is true from a start event to a stop event. While it is
                            // true, updateProgress leaves the bar alone so player ticks don't
                            // fight the user's drag.
                            if (event instanceof SeekBarStartChangeEvent) {
                                userSeeking = true;
                            } else if (event instanceof SeekBarStopChangeEvent) {
                                userSeeking = false;
                            }
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.error(MiniPlayerFragment.this.getClass().getSimpleName(), "Error in seek change event",
                                    throwable);
                        }
                    }
            ));
            // Only progress events from the user reach seekTo. The bar's progress uses the same
            // seconds unit as onCurrentSecond, so its value goes to the player unchanged.
            disposables.add(observable
                    .ofType(SeekBarProgressChangeEvent.class)
                    .filter(new Predicate<SeekBarProgressChangeEvent>() {
                        @Override
                        public boolean test(SeekBarProgressChangeEvent event) throws Exception {
                            return event.fromUser();
                        }
                    })
                    .debounce(15, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<SeekBarProgressChangeEvent>() {
                        @Override
                        public void accept(SeekBarProgressChangeEvent progressEvent) throws Exception {
                            seekTo(progressEvent.progress());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.error(MiniPlayerFragment.this.getClass().getSimpleName(), "Error receiving seekbar progress",
                                    throwable);
                        }
                    })
            );
        }
    }

    // 滑动后seek视频
    private void seekTo(float value) {
        if (!isAdded())
            return;

        youtubePlayer.seekTo(value);
        updateElapsedTime((int)value);
    }

    /**
     * Called at setup and on every player state change. While the player is loading, the spinner
     * replaces the floating play button; otherwise the button is shown again.
     */
    private void updatePlayState() {
        Log.d("YoutubePlayer", "Youtube player:" + youtubePlayer.isPlaying());
        if(!isAdded())
            return;

        setPlaying(youtubePlayer.isPlaying());
        if(youtubePlayer.isLoading()){
            playPauseFloating.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }else {
            playPauseFloating.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the pause icon while the player is playing and the play icon while it is not, matching
     * the action a tap on the button performs.
     */
    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            playPauseDrawable.showPause(true);
        } else {
            playPauseDrawable.showPlay(true);
        }
    }

    /**
     * The play mode from getPlayMode selects the icon with the same mapping as showRepeatMode.
     * Unlisted values, including 2, show the loop-none icon.
     */
    private void updateRepeatIcon() {
        int order = YoutubePlayerManager.getInstance().getPlayMode();
        int res = musicplayer.musicapps.music.mp3player.R.drawable.ic_order_loop_none;
        switch (order) {
            case 0:
                res = musicplayer.musicapps.music.mp3player.R.drawable.ic_order_loop_all;
                break;
            case 1:
                res = musicplayer.musicapps.music.mp3player.R.drawable.ic_order_shuffle_all;
                break;
            case 3:
                res = musicplayer.musicapps.music.mp3player.R.drawable.ic_order_loop_one;
                break;
        }
        shuffle.setImageResource(res);
        // The tint is applied after the image is set, so each new icon from setImageResource is
        // drawn white.
        com.afollestad.appthemeengine.util.TintHelper.setTint(shuffle, Color.WHITE);
    }

    // 更改收藏按钮状态
    private void updateFavouriteState() {
        Tracker tracker = YoutubePlayerManager.getInstance().getCurrentVideo();
        if (!isAdded() || favourite == null || tracker == null)
            return;

        Single.fromCallable(() -> PlaylistStore.isFavourite(getActivity(), tracker.getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean favourite) throws Exception {
                        if (!isAdded())
                            return;

                        if (favourite) {
                            MiniPlayerFragment.this.favourite.setImageResource(musicplayer.musicapps.music.mp3player.R.drawable.ic_song_favourite_added);
                            MiniPlayerFragment.this.favourite.setColorFilter(ThemeUtils.getHighlightColor(getActivity()));
                        } else {
                            MiniPlayerFragment.this.favourite.setImageResource(musicplayer.musicapps.music.mp3player.R.drawable.ic_song_favourite_add);
                            MiniPlayerFragment.this.favourite.setColorFilter(Color.WHITE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    // 进行收藏或取消收藏
    @OnClick(musicplayer.musicapps.music.mp3player.youtube.R.id.favourite)
    public void onFavouriteClicked() {
        if (!isAdded())
            return;

        Tracker tracker = YoutubePlayerManager.getInstance().getCurrentVideo();
        if (tracker == null)
            return;

        // Toggles the favourite on an IO thread and returns the state the store ended in. If the
        // removal reports failure, the result stays true; if the add inserts 0 rows, it stays
        // false. The icon therefore follows what was actually stored, not what was requested.
        Single.fromCallable(() -> {
            boolean favourite = PlaylistStore.isFavourite(getActivity(), tracker.getId());

            if (favourite) {
                Analytics.logEvent(getActivity(),
                        "在线音乐播放界面点击情况", "收藏/取消");
                if (PlaylistStore.removeFromPlaylist(tracker.getId(), PlaylistStore.getOnlineFavouritesPlaylistId(getActivity())))
                    favourite = false;
            } else {
                Analytics.logEvent(getActivity(),
                        "在线音乐播放界面点击情况", "收藏/加入");
                int n = PlaylistStore.addToPlaylist(PlaylistStore.getOnlineFavouritesPlaylistId(getActivity()),
                        Collections.singletonList(tracker.getId()));
                if (n > 0)
                    favourite = true;
            }
            return favourite;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean favourite) throws Exception {
                        if (!isAdded())
                            return;

                        if (favourite) {
                            MiniPlayerFragment.this.favourite.setImageResource(musicplayer.musicapps.music.mp3player.R.drawable.ic_song_favourite_added);
                            MiniPlayerFragment.this.favourite.setColorFilter(ThemeUtils.getHighlightColor(getActivity()));
                        } else {
                            MiniPlayerFragment.this.favourite.setImageResource(musicplayer.musicapps.music.mp3player.R.drawable.ic_song_favourite_add);
                            MiniPlayerFragment.this.favourite.setColorFilter(Color.WHITE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Player ticks move the bar only while the user is not dragging it, but the elapsed-time text
     * is updated either way.
     */
    private void updateProgress(int timeSec) {
        if (mProgress != null && !userSeeking) {
            mProgress.setProgress(timeSec);
        }
        updateElapsedTime(timeSec);
    }

    /**
     * time is in seconds, the same unit that onCurrentSecond and the seek bar use.
     */
    private void updateElapsedTime(int time) {
        if (elapsedtime != null) {
            elapsedtime.setText(PlatformUtils.formatTime(getActivity(), time));
        }
    }

    @Override
    public void onDestroyView() {
        youtubePlayer.removeListener(playerListener);
        ActivityLifecycleHelper.getInstance().removeListener(stateListener);
        disposables.clear();
        if (layoutDisposable != null) {
            layoutDisposable.dispose();
            layoutDisposable = null;
        }

        unbinder.unbind();
        super.onDestroyView();
    }

    public static MiniPlayerFragment newInstance() {
        MiniPlayerFragment fragment = new MiniPlayerFragment();
        return fragment;
    }

    /**
     * Lazily creates one adapter and returns it on every call, so removeListener in onDestroyView
     * gets the same object that was added.
     */
    public SongChangeListener getPlayerListener() {
        if (playerListener == null) {
            playerListener = new SongChangeAdapter() {
                @Override
                public void onStateChange(PlayerConstants.PlayerState playerState) {
                    updatePlayState();
                }

                @Override
                public void onCurrentSecond(float second) {
                    updateProgress((int) second);
                }

                @Override
                public void onVideoDuration(float duration) {
                    // Reads the duration from the player itself rather than from the callback
                    // argument, matching the value setupViews uses.
                    updateDuration((int) youtubePlayer.getDuration());
                }

                @Override
                public void onVideoId(String videoId) {
                    updateSongInfo();
                }
            };
        }
        return playerListener;
    }

    /**
     * The duration in seconds becomes the seek bar's maximum. For example, a 245-second video
     * gives a bar from 0 to 245, and a position reported by onCurrentSecond maps onto it directly.
     */
    private void updateDuration(int time) {
        if (songduration != null) {
            songduration.setText(PlatformUtils.formatTime(getActivity(), time));
        }
        if (mProgress != null) {
            mProgress.setMax(time);
        }
    }


    /**
     * 注册状态监听,需要时重新连接播放器视图
     */
    private void registerStateListener() {
        stateListener = new ActivityLifecycleHelper.Listener() {
            @Override
            public void onBackground() {

            }

            @Override
            public void onForeground() {

            }

            @Override
            public void onPlayerBackground() {

            }

            @Override
            public void onPlayerForeground() {
                if(!isAdded())
                    return;
                bindPlayerContainer();
            }
        };
        ActivityLifecycleHelper.getInstance().addListener(stateListener);
    }


}
