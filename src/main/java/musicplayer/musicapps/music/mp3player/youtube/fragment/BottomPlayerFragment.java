/*
 * Runs the bottom mini player for YouTube playback: it builds the collapsed and expanded control
 * layouts, hosts the shared player view from YoutubePlayerManager, and passes play/pause, next,
 * previous, seek and queue taps to that manager. Playback state comes back through a
 * SongChangeListener registered on the player view and through the PlaybackProgress stream, and
 * both feed updateProgress, setMaxDuration, updateTrackInfo and updatePlayPauseIcon. A float
 * stream from PlayerEvents cross-fades the two layouts. Rx subscriptions go into one
 * CompositeDisposable, except the one-shot layout subscription, and onDestroyView releases them
 * along with the listener, gesture controller and view bindings.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.Config;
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

import java.util.concurrent.TimeUnit;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.GestureController;
import musicplayer.musicapps.music.mp3player.utils.Logger;
import musicplayer.musicapps.music.mp3player.utils.PlaybackProgress;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;
import musicplayer.musicapps.music.mp3player.widgets.PlayPauseButton;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.utils.ThumbnailUrls;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;
import musicplayer.youtube.player.IFrameYouTubePlayerView;
import musicplayer.youtube.player.PlayerConstants.PlayerState;
import musicplayer.youtube.player.listeners.SongChangeAdapter;
import musicplayer.youtube.player.listeners.SongChangeListener;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class BottomPlayerFragment extends Fragment {

    private static final String TAG = "BottomFragment";
    private Unbinder unbinder;

    @BindView(R.id.player_container)
    FrameLayout playerContainer;

    @BindView(R.id.album_art)
    ImageView mAlbumArt;

    @BindView(R.id.blurred_art)
    ImageView mBlurredArt;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.title_expanded)
    TextView mTitleExpanded;

    @BindView(R.id.artist_expanded)
    TextView mArtistExpanded;

    @BindView(R.id.artist)
    TextView mArtist;

    @BindView(R.id.play_pause)
    ImageView mPlayPause;


    @BindView(R.id.playpause_wrapper_expanded)
    View playPauseWrapperExpanded;

    @BindView(R.id.play_pause_expanded)
    PlayPauseButton mPlayPauseExpanded;

    @BindView(R.id.play_queue)
    ImageView mPlayQueue;

    @BindView(R.id.quick_controls_frame)
    View quickControlFrame;

    @BindView(R.id.top_container)
    View topContainer;

    @BindView(R.id.progress_bar_horizontal)
    ProgressBar mProgress;

    @BindView(R.id.progress_slider)
    SeekBar mSeekBar;

    @BindView(R.id.bottom_player_previous)
    MaterialIconView previous;

    @BindView(R.id.bottom_player_next)
    MaterialIconView next;

    /**
     * Created lazily by getPlayerListener and kept so onDestroyView can remove the very same
     * instance from the shared player view.
     */
    private SongChangeListener playerListener;

    /**
     * Created once per fragment instance in the constructor, so it outlives view recreation;
     * onDestroyView only clears it, which keeps it usable for the next onCreateView.
     */
    private CompositeDisposable disposables;

    /**
     * Id last reported through onVideoId; track info is refreshed only when a different id
     * arrives.
     */
    private String currentVideoId;
    /**
     * True between the start and stop of a user drag on mSeekBar; while it is set, updateProgress
     * leaves the seek bar alone.
     */
    private boolean userSeeking;
    /**
     * Held outside the composite because it disposes itself after the first sizing pass and is
     * reset to null, which lets a later attachPlayerView subscribe again.
     */
    private Disposable layoutDisposable;

    /**
     * Handed out by YoutubePlayerManager rather than created here, which is why the listener is
     * removed when the view is destroyed.
     */
    private IFrameYouTubePlayerView youTubePlayerView;

    /**
     * Set only when gestures are enabled in preferences; otherwise it stays null.
     */
    GestureController fullScreenListener;

    private View rootView;

    public BottomPlayerFragment() {
        disposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_playback_controls, container,
                false);
        // Binding must come first, because every call below touches the @BindView fields.
        unbinder = ButterKnife.bind(this, rootView);
        this.rootView = rootView;
        mPlayPauseExpanded.setColor(Color.WHITE);
        bindSeekBar();
        if (AppPreferences.getInstance(getActivity()).isGesturesEnabled()) {
            fullScreenListener = new GestureController() {
                @Override
                public void onTap() {
                    // The tap can arrive after the fragment is detached, when getActivity would
                    // return null.
                    if (!isAdded()) return;
                    Analytics.sendEvent(getActivity(), "主界面小播放器", "进入全屏播放器");
                    YoutubeHelper.openYoutubePlayer(getActivity());
                }
            };
            fullScreenListener.attach(rootView.findViewById(R.id.root_view));
        }
        subscribeTimeText();
        bindTopContainerAlpha();

        updateTrackInfo();
        attachPlayerView();
        // Must be assigned before updatePlayPauseIcon below, which reads its playing state; the
        // seek handlers also use it.
        youTubePlayerView = YoutubePlayerManager.getInstance().getPlayerView(getActivity());
        youTubePlayerView.addListener(getPlayerListener());

        updatePlayPauseIcon();

        return rootView;
    }

    // Cross-fades the expanded top container and the collapsed quick controls.
    private void bindTopContainerAlpha() {
        // LATEST keeps only the newest value if the main thread lags, and distinctUntilChanged
        // skips repeats. Example: progress 0.5 then 1.0 sets topContainer alpha to 1.0 and the
        // quick controls to 0.0, down from 0.5, so they go GONE; a following 0.8 is below the top
        // alpha of 1.0, so the quick controls become VISIBLE again at alpha 0.2.
        disposables.add(PlayerEvents.floatSubject.toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> {
                    // Only a falling progress, meaning the top container is fading out, brings
                    // hidden quick controls back.
                    if (topContainer.getAlpha() > progress && !quickControlFrame.isShown()) {
                        quickControlFrame.setVisibility(View.VISIBLE);
                    }
                    topContainer.setAlpha(progress);

                    float prevAlpha = quickControlFrame.getAlpha();
                    quickControlFrame.setAlpha(1f - progress);

                    // Once the quick controls have faded to effectively zero while fading out,
                    // they are set GONE so the invisible frame stops taking space and touches.
                    if (quickControlFrame.getAlpha() < 0.0001 && prevAlpha > quickControlFrame.getAlpha() && quickControlFrame.isShown()) {
                        quickControlFrame.setVisibility(View.GONE);
                    }
                }, e -> {
                    e.printStackTrace();
                }));
    }

    @OnClick
    public void openQueue() {
        Analytics.sendEvent(getActivity(), "主界面小播放器", "队列");
        final FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        final int backStackEntryCount = supportFragmentManager.getBackStackEntryCount();

        // Acts as a toggle: if the queue is the top back stack entry, popping it closes the queue
        // and nothing new is added.
        if (backStackEntryCount > 0) {
            String name = supportFragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName();
            if ("QueueFragment".equals(name)) {
                try {
                    supportFragmentManager.popBackStack();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        // Otherwise the current content fragment is hidden rather than replaced, and the queue is
        // added over it under the back stack name checked above, so back or a second tap restores
        // the hidden fragment.
        final QueueFragment queueFragment = new QueueFragment();
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        final Fragment contentFrag = supportFragmentManager.findFragmentById(R.id.fragment_container);
        try {
            if (contentFrag != null) {
                transaction.hide(contentFrag);
            }
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
            // the activity has saved its state, at the cost of losing this transaction if that
            // state is restored.
            transaction.add(R.id.fragment_container, queueFragment)
                    .addToBackStack("QueueFragment")
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @OnClick
    public void playPauseInExpandedClicked() {
        // The expanded button flips its own stored state before the toggle so the animation starts
        // at once; updatePlayPauseIcon later matches it to the player through onStateChange.
        if (!mPlayPauseExpanded.isPlayed()) {
            Analytics.sendEvent(getActivity(), "主界面小播放器", "播放");
            mPlayPauseExpanded.setPlayed(true);
            mPlayPauseExpanded.animateState();
        } else {
            Analytics.sendEvent(getActivity(), "主界面小播放器", "暂停");
            mPlayPauseExpanded.setPlayed(false);
            mPlayPauseExpanded.animateState();
        }

        YoutubePlayerManager.getInstance().togglePlayPause();
    }

    @OnClick(R.id.play_pause)
    public void playPauseClicked() {
        // The state is read before toggling, so the icon set here belongs to the state after the
        // toggle: a playing player gets the play icon.
        if (youTubePlayerView.isPlaying()) {
            Analytics.sendEvent(getActivity(), "主界面小播放器", "暂停");
            try {
                // Below Lollipop the drawable is loaded through AppCompatResources, which can
                // inflate vector drawables there; from Lollipop on setImageResource is used
                // directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mPlayPause.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(getActivity(), R.drawable.ic_play));
                } else {
                    mPlayPause.setImageResource(R.drawable.ic_play);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Analytics.sendEvent(getActivity(), "主界面小播放器", "播放");
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mPlayPause.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(getActivity(), R.drawable.ic_pause));
                } else {
                    mPlayPause.setImageResource(R.drawable.ic_pause);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        YoutubePlayerManager.getInstance().togglePlayPause();
    }

    @OnClick
    public void nextClicked() {
        Analytics.sendEvent(getActivity(), "Youtube主界面小播放器", "下一曲");
        YoutubePlayerManager.getInstance().playNext();
    }

    @OnClick
    public void previousClicked() {
        Analytics.sendEvent(getActivity(), "Youtube主界面小播放器", "上一曲");
        YoutubePlayerManager.getInstance().playPrevious();
    }

    public SongChangeListener getPlayerListener() {
        // Built once per view lifetime; onDestroyView resets it to null so the next view gets a
        // fresh listener.
        if (playerListener == null) {
            playerListener = new SongChangeAdapter() {
                @Override
                public void onReady() {
                    super.onReady();
                    // When the player becomes ready with no video loaded, the manager cues its
                    // current video.
                    if (TextUtils.isEmpty(youTubePlayerView.getVideoId())) {
                        YoutubePlayerManager.getInstance().cueCurrentVideo();
                    }

                }

                @Override
                public void onStateChange(PlayerState state) {
                    updatePlayPauseIcon();
                }

                @Override
                public void onCurrentSecond(float second) {
                    // Seconds are truncated, e.g. 12.9 becomes 12, since both bars use
                    // whole-second progress.
                    updateProgress((int) second);
                }

                @Override
                public void onVideoDuration(float duration) {
                    // Sets the range of both bars in seconds, e.g. a duration of 245.7 gives a max
                    // of 245.
                    setMaxDuration((int) duration);
                }

                @Override
                public void onVideoId(String videoId) {
                    // Repeated reports of the same id are ignored, so text and artwork are not
                    // reloaded.
                    if (!videoId.equals(currentVideoId)) {
                        currentVideoId = videoId;
                        updateTrackInfo();
                    }
                }
            };
        }
        return playerListener;
    }

    private void updateTrackInfo() {
        Tracker track = YoutubePlayerManager.getInstance().getCurrentVideo();
        // Nothing is shown without a current video, and views are not touched once detached; each
        // title and artist is written to both the collapsed and the expanded layout.
        if (track == null) return;
        if (!isAdded()) return;
        mTitle.setText(track.getTitle());
        mTitleExpanded.setText(track.getTitle());
        mArtist.setText(track.getArtist());
        mArtistExpanded.setText(track.getArtist());
        loadAlbumArt(track);
    }

    private void attachPlayerView() {
        // Puts the shared player view into this fragment's container, then sizes the container;
        // this runs from onCreateView and again on every onResume.
        YoutubePlayerManager.getInstance().attachTo(playerContainer);
        layoutPlayerContainer();
    }

    // Once the container is laid out, gives it a 16:9 width for its height.
    private void layoutPlayerContainer() {
        // The null check keeps a second call from stacking another subscription while one is still
        // pending.
        if (layoutDisposable == null) {
            // debounce waits until layout passes have been quiet for 30 ms and emits on a
            // background scheduler, hence the switch back to the main thread before touching
            // views.
            layoutDisposable = RxView.globalLayouts(playerContainer)
                    .debounce(30, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(layoutEvent -> {

                        int playerHeight = playerContainer.getMeasuredHeight();
                        Log.d(TAG, "bottom player height:" + playerHeight);
                        // Integer math: a measured height of 90 gives a width of 160, and a height
                        // of 100 gives 177.
                        int playerWidth = playerHeight * 16 / 9;

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) playerContainer.getLayoutParams();
                        layoutParams.width = playerWidth;
                        layoutParams.height = playerHeight;
                        playerContainer.setLayoutParams(layoutParams);

                        // Disposing after the first pass means the layout triggered by
                        // setLayoutParams above is not handled again.
                        if (layoutDisposable != null) {
                            layoutDisposable.dispose();
                            layoutDisposable = null;
                        }
                    }, e -> {
                        e.printStackTrace();
                    });
        }
    }


    private void subscribeTimeText() {
        // A second progress source beside onCurrentSecond; both end in updateProgress on the main
        // thread.
        disposables.add(PlaybackProgress.getInstance().observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(seconds -> updateProgress(seconds.intValue()), e -> {
                    Logger.error("QueueFragment", "PlayerPresenter: Error refreshing time text", e);
                }));
    }


    private void bindSeekBar() {
        if (mSeekBar != null) {

            // share lets both subscribers below use one underlying change listener on the seek bar
            // instead of each registering its own; releaseSeekBar later clears the listener.
            Flowable<SeekBarChangeEvent> seekBarEvents =
                    RxSeekBar.changeEvents(mSeekBar).toFlowable(BackpressureStrategy.LATEST).ofType(SeekBarChangeEvent.class).observeOn(AndroidSchedulers.mainThread()).share();

            // Tracks whether the user is currently dragging the seek bar.
            disposables.add(seekBarEvents.subscribe(event -> {
                if (event instanceof SeekBarStartChangeEvent) {
                    userSeeking = true;
                } else if (event instanceof SeekBarStopChangeEvent) {
                    userSeeking = false;
                }
            }, e -> {
                Logger.error(getClass().getSimpleName(), "Error in seek change event", e);
            }));

            // Seeks the player on progress changes made by the user.
            disposables.add(seekBarEvents
                    .ofType(SeekBarProgressChangeEvent.class)
                    .filter(SeekBarProgressChangeEvent::fromUser)
                    .debounce(15, TimeUnit.MILLISECONDS)
                    .subscribe(seekEvent -> {
                        // Only user-made changes reach here, since fromUser drops those made by
                        // updateProgress calling setProgress, and debounce passes only the last of
                        // a burst within 15 ms. The seek runs on the main thread, and on
                        // completion setProgressAsync gets the same second.
                        disposables.add(Completable.fromAction(() -> {
                                    youTubePlayerView.seekTo(seekEvent.progress());
                                })
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> setProgressAsync(seekEvent.progress()), e -> e.printStackTrace()));

                    }, e -> {
                        Logger.error(getClass().getSimpleName(), "Error receiving seekbar progress", e);
                    }));
        }

    }

    private void setProgressAsync(int progress) {
        // A seek can complete after the view is gone; the early return leaves the views and the
        // player untouched then.
        if(!isAdded()){
            return;
        }
        // Seeks the player to the given second and, once that completes, shows the same value on
        // the thin horizontal progress bar.
        disposables.add(Completable.fromAction(() -> {
                    youTubePlayerView.seekTo(progress);
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> mProgress.setProgress(progress), e -> e.printStackTrace()));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The theme is applied once the view exists and again in onStart, so changes made while
        // the fragment was stopped show when it returns.
        applyTheme();
    }

    private void releaseSeekBar() {
        // Drops the change listener the seek bar still holds, and detaches the gesture controller
        // so it no longer references the root view.
        mSeekBar.setOnSeekBarChangeListener(null);
        if (fullScreenListener != null) {
            fullScreenListener.detach();
            fullScreenListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are cleared first so that no callback touches views after unbind; clear
        // rather than dispose keeps the composite usable if the view is created again.
        disposables.clear();
        if (layoutDisposable != null) {
            layoutDisposable.dispose();
            layoutDisposable = null;
        }
        // The player view comes from the manager and outlives this view, so the listener is
        // removed or it would keep calling into this fragment.
        if (playerListener != null) {
            youTubePlayerView.removeListener(playerListener);
            playerListener = null;
        }
        releaseSeekBar();
        // Unbinding comes last, just before super, because the steps above still use bound views.
        unbinder.unbind();
        super.onDestroyView();
    }


    private void updateProgress(int progress) {
        if(!isAdded()){
            return;
        }
        mProgress.setProgress(progress);
        // The thin bar always follows playback, but the seek bar is left alone during a drag so
        // the thumb does not jump away from the user's finger.
        if(!userSeeking){
            mSeekBar.setProgress(progress);
        }
    }

    private void setMaxDuration(int maxDuration) {
        // Both bars share one range in whole seconds, matching the values passed to updateProgress
        // and seekTo.
        mProgress.setMax(maxDuration);
        mSeekBar.setMax(maxDuration);
    }

    private void loadAlbumArt(Tracker trackYoutube) {
        // Skips loading when the views are not bound.
        if (mAlbumArt == null) {
            return;
        }

        final Context context = getActivity();

        // Loads the default YouTube thumbnail for the track id into the blurred background,
        // cropped, blurred and color-filtered; dontAnimate swaps it in without a fade.
        Glide.with(context)
                .load(ThumbnailUrls.getDefaultThumbnailUrl(trackYoutube.getId()))
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                                            Target<GlideDrawable> target, boolean isFirstResource) {
                        // A load failure can be reported after detach, and then the fallback
                        // artwork is skipped.
                        if(!isAdded()){
                            return false;
                        }
                        // Thumbnail failed to load: blur the default artwork instead.
                        Glide.with(context)
                                .load(musicplayer.musicapps.music.mp3player.youtube.R.drawable.ic_music_default_big)
                                .centerCrop()
                                .bitmapTransform(
                                        new com.zjs.glidetransform.BlurTransformation(context, 8, 4), new com.zjs.glidetransform.ColorFilterTransformation(context, 0x77000000)
                                )
                                .dontAnimate()
                                .into(mBlurredArt);
                        // Returning false in both callbacks lets Glide carry on with its normal
                        // handling of the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                            Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                            boolean isFirstResource) {
                        return false;
                    }
                })
                .bitmapTransform(
                        new com.zjs.glidetransform.BlurTransformation(getActivity(), 8, 1), new com.zjs.glidetransform.ColorFilterTransformation(context, 0x77000000)
                )
                .dontAnimate()
                .into(mBlurredArt);
    }

    @Override
    public void onStart() {
        super.onStart();
        applyTheme();
    }

    private void applyTheme() {
        updatePlayPauseIcon();

        FragmentActivity context = getActivity();
        String key = ThemeKeys.currentKey(getActivity());
        int theme = Config.theme(getActivity(), key);

        int color = ThemeUtils.getAccentColor(context);

        int bgColor;
        // Theme values 1 to 5 each pick a matching background color, e.g. theme 3 gives
        // bottom_player_theme_bg3; any other value falls back to white.
        switch (theme) {
            case 1:
                bgColor = ContextCompat.getColor(context, R.color.bottom_player_theme_bg1);
                break;
            case 2:
                bgColor = ContextCompat.getColor(context, R.color.bottom_player_theme_bg2);
                break;
            case 3:
                bgColor = ContextCompat.getColor(context, R.color.bottom_player_theme_bg3);
                break;
            case 4:
                bgColor = ContextCompat.getColor(context, R.color.bottom_player_theme_bg4);
                break;
            case 5:
                bgColor = ContextCompat.getColor(context, R.color.bottom_player_theme_bg5);
                break;
            default:
                bgColor = Color.WHITE;
        }
        topContainer.setBackgroundColor(bgColor);


        // Text colors come from the theme engine for the same key, while the icons and bars below
        // take the accent color.
        mTitle.setTextColor(Config.textColorPrimary(getActivity(), key));
        mArtist.setTextColor(Config.textColorSecondary(getActivity(), key));


        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mPlayQueue.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(context, R.drawable.ic_queue_red));
            } else {
                mPlayQueue.setImageResource(R.drawable.ic_queue_red);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        com.afollestad.appthemeengine.util.TintHelper.setTint(mPlayPause, color);
        com.afollestad.appthemeengine.util.TintHelper.setTint(mPlayQueue, color);
        com.afollestad.appthemeengine.util.TintHelper.setTintAuto(mProgress, color, false);
        mProgress.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mSeekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mSeekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mPlayPauseExpanded.setColor(color);


    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While playback is paused no progress ticks arrive, so the position is read once on a
        // single background thread and shown on the main thread; e.g. a position of 83 seconds
        // sets both bars to 83.
        if (!PlayerEvents.isPlaying) {
            disposables.add(Single.fromCallable(() -> {
                return (long) youTubePlayerView.getCurrentPosition();
            })
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(seconds -> {
                        updateProgress(seconds.intValue());
                    }, e -> e.printStackTrace()));
        }
        // Puts the shared player view back into this container and sizes it again on every resume.
        attachPlayerView();
    }

    /**
     * Syncs both buttons with the player's real state; it is called on create, on each theme pass
     * and on every state change. The expanded button animates only when its stored state differs,
     * so repeated calls do not replay the animation.
     */
    public void updatePlayPauseIcon() {
        if (youTubePlayerView.isPlaying()) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mPlayPause.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(getActivity(), R.drawable.ic_pause));
                } else {
                    mPlayPause.setImageResource(R.drawable.ic_pause);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!mPlayPauseExpanded.isPlayed()) {
                mPlayPauseExpanded.setPlayed(true);
                mPlayPauseExpanded.animateState();
            }

        } else {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mPlayPause.setImageDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(getActivity(), R.drawable.ic_play));
                } else {
                    mPlayPause.setImageResource(R.drawable.ic_play);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mPlayPauseExpanded.isPlayed()) {
                mPlayPauseExpanded.setPlayed(false);
                mPlayPauseExpanded.animateState();
            }
        }
    }

}
