/*
 * Shows a full-screen player above the keyguard where the user can control playback, follow
 * progress and unlock by swiping a drawer closed. onCreate checks two preconditions, then binds
 * views, registers an unlock receiver and wires RxJava streams from PlaybackProgress, the
 * PlayerEvents subjects and the seek bar into view updates. Every stream goes into one
 * CompositeDisposable, which onDestroy clears. A LooperHandler drives a repeating clock refresh
 * and re-shows the slide prompt through handleMessage. The activity finishes when the drawer
 * closes, when the user-present broadcast arrives, or when the user turns the feature off from the
 * popup dialog.
 */
package musicplayer.musicapps.music.mp3player.activities;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.MusicService;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.helpers.LooperHandler;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.Logger;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.AppStateUtils;
import musicplayer.musicapps.music.mp3player.utils.PlaybackProgress;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.BlurUtils;
import musicplayer.musicapps.music.mp3player.widgets.HighLightTextView;

public class LockScreenActivity extends BaseNoThemeActivity implements DrawerLayout.DrawerListener, View.OnClickListener,
        LooperHandler.MessageListener, HighLightTextView.HighlightListener {

    /**
     * handleMessage switches on these what codes; updateTime schedules the refresh code and
     * onSlideHintDelay schedules the prompt code.
     */
    private static final int MSG_REFRESH_TIME = 101;
    private static final int MSG_SHOW_SLIDE_PROMPT = 103;
    private static final int MSG_FINISH_ACTIVITY = 8192;

    DrawerLayout drawerLayout;
    View drawer;
    TextView timeView;
    TextView dateView;
    TextView songTitleView;
    TextView positionView;
    TextView durationView;
    HighLightTextView slidePrompt;
    ImageView albumArtView;
    ImageView prevButton;
    ImageView playPauseButton;
    ImageView nextButton;
    ImageView popupMenuButton;
    ImageView backgroundView;
    SeekBar progressBar;

    /**
     * Width of the display in pixels, copied into the drawer's layout params so the drawer covers
     * the whole screen.
     */
    int screenWidth;
    /**
     * Held apart from disposables so the layout callback can dispose its own subscription once the
     * parent is square; each resizeAlbumArt call overwrites this reference, while the earlier
     * subscription stays in disposables.
     */
    Disposable albumArtSubscription;
    LooperHandler<LockScreenActivity> handler;

    /**
     * Id of the song whose art was last requested; starts at 0, and loadAlbumArt returns early
     * when the incoming id equals it.
     */
    private long currentSongId;
    /**
     * True between the start and stop of a user drag; while true, updateProgress leaves the bar's
     * position alone so playback ticks don't fight the finger, but it still updates the label.
     */
    private boolean isSeeking;
    private boolean pauseRequested;
    private BroadcastReceiver unlockReceiver;
    /**
     * Both formatters are used only from updateTime on the main thread; "HH:mm" gives a 24-hour
     * clock and the date pattern gives abbreviated weekday, abbreviated month and two-digit day in
     * the default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing here and returning skips all setup, so onDestroy must cope with unset fields:
        // it null-checks progressBar and unlockReceiver, and clearing an empty CompositeDisposable
        // does nothing.
        if (!AppPreferences.getInstance(this).isScreenLockPlayEnabled()) {
            finish();
            return;
        }

        if (!AppStateUtils.canShowLockScreen(this)) {
            finish();
            return;
        }

        // Lets the window appear over the lock screen, dismiss a non-secure keyguard and hide the
        // status bar.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Shown until showBlurredBackground makes the window background transparent and the
        // blurred album image shows through.
        getWindow().setBackgroundDrawableResource(R.drawable.lock_screen_bg);
        setContentView(R.layout.activity_lock_screen_drawer);

        // Must exist before setupViews, because updateTime there schedules its first message
        // through this handler.
        handler = new LooperHandler<>(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // bindViews fills the view fields that setupViews and every later subscription
        // dereference, so it must run first.
        bindViews();
        setupViews();
        registerUnlockReceiver();

        // Each emitted value is a position in milliseconds that updateProgress writes to the bar
        // and the label.
        disposables.add(PlaybackProgress.getInstance().observeProgress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> updateProgress(l),
                        e -> Logger.logError("LockScreenActivity", "PlayerPresenter: Error refreshing time text", e)
                ));

        // Only when nothing is playing, MusicServiceClient.position is pushed once into updateProgress.
        // This way the bar shows the stored position even though no playing ticks arrive.
        if (!PlayerEvents.isPlaying) {
            disposables.add(Single.fromCallable(MusicServiceClient::position)
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::updateProgress, e -> e.printStackTrace()));
        }

        if (progressBar != null) {
            // share() lets the two subscribers below use one listener on the seek bar; LATEST
            // keeps only the newest event when the main thread falls behind.
            Flowable<SeekBarChangeEvent> observable = RxSeekBar.changeEvents(progressBar).toFlowable(BackpressureStrategy.LATEST)
                    .ofType(SeekBarChangeEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .share();

            // Only tracks drag state; progress events pass through this subscriber untouched.
            disposables.add(observable.subscribe(e -> {
                if (e instanceof SeekBarStartChangeEvent) {
                    isSeeking = true;
                } else if (e instanceof SeekBarStopChangeEvent) {
                    isSeeking = false;
                }
            }, e -> {
                Logger.logError(getClass().getSimpleName(), "Error in seek change event", e);
            }));

            // Progress values are milliseconds, because setMax uses the song duration in ms.
            // MusicServiceClient.seek gets that value directly, and the label is updated only after the
            // seek call completes. A 15 ms time window is applied before each seek.
            disposables.add(observable.ofType(SeekBarProgressChangeEvent.class)
                    .filter(SeekBarProgressChangeEvent::fromUser)
                    .debounce(15, TimeUnit.MILLISECONDS)
                    .subscribe(seekBarChangeEvent -> disposables.add(Completable.fromAction(() -> MusicServiceClient.seek(seekBarChangeEvent.progress()))
                            .subscribeOn(Schedulers.single())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(() -> showPosition(seekBarChangeEvent.progress()), e -> e.printStackTrace())),
                            e -> Logger.logError(getClass().getSimpleName(), "Error receiving seekbar progress", e)));
        }

        // Any emission refreshes the icon; the payload is ignored and the icon reads
        // PlayerEvents.isPlaying instead.
        disposables.add(PlayerEvents.playerInfoSubject.hide()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> updatePlayPauseIcon(),
                        e -> e.printStackTrace()));

        // Needs the views bound and the drawer set up, since these streams write to the title,
        // duration, bar and album art views.
        subscribeToBroadcasts();
        subscribeToSongChanges();
        resizeAlbumArt();
    }

    /**
     * The positive button calls disableLockScreen; the negative button only closes the dialog.
     */
    private void showDisableDialog() {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);

        builder.title(R.string.lock_screen_disable_confirm)
                .content(R.string.enable_lock_screen_tip)
                .negativeText(R.string.dialog_cancel)
                .positiveText(R.string.lock_screen_turn_off)
                .onPositive((dialog, which) -> disableLockScreen());

        builder.show();
    }

    /**
     * With the preference off, the next onCreate finishes at its first check before any window
     * flags are set.
     */
    private void disableLockScreen() {
        Analytics.logEvent(this, "锁屏播放器", "关闭锁屏");
        AppPreferences.getInstance(this).disableScreenLockPlay();
        finish();
    }

    /**
     * Dispatches by action: metachanged and playstatechanged both go to onPlaybackChanged, refresh
     * to updatePlayedTime, playlistchanged to onPlaylistChanged, and any other action is ignored.
     * These handlers are inherited, since this class doesn't declare them.
     */
    private void subscribeToBroadcasts() {
        PlayerEvents.registerReceivers();

        disposables.add(PlayerEvents.intentSubject
                .toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> {
                    String action = intent.getAction();

                    if (action.equals("musicplayer.musicapps.music.mp3player.metachanged")) {
                        onPlaybackChanged();
                    } else if (action.equals("musicplayer.musicapps.music.mp3player.playstatechanged")) {
                        onPlaybackChanged();
                    } else if (action.equals("musicplayer.musicapps.music.mp3player.refresh")) {
                        updatePlayedTime();
                    } else if (action.equals("musicplayer.musicapps.music.mp3player.playlistchanged")) {
                        onPlaylistChanged();
                    }
                }, e -> Logger.logError("LockScreenActivity", "PlayerPresenter: Error sending broadcast", e)));
    }

    /**
     * Waits one second, then starts the service only if PlayerEvents still has no current song.
     * From Android O onward, startForegroundService is the call that may start a service while the
     * app is not in the foreground.
     */
    private void startMusicService() {
        disposables.add(Completable.timer(1, TimeUnit.SECONDS)
                .observeOn(Schedulers.single())
                .subscribe(() -> {
                    if (PlayerEvents.currentSong == null) {
                        Intent serviceIntent = new Intent(this, MusicService.class);
                        serviceIntent.setAction("musicplayer.musicapps.music.mp3player.ui_recreated");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                    }
                }, e -> e.printStackTrace()));
    }

    /**
     * Positions are milliseconds and are reduced to whole seconds before formatting; for example,
     * 83500 becomes 83, because integer division drops the fraction.
     */
    private void showPosition(int currentPosition) {
        positionView.setText(PlatformUtils.formatDuration(this, currentPosition / 1000));
    }

    /**
     * The null guard keeps the receiver from being registered twice; it finishes the activity when
     * the user_present action arrives.
     */
    private void registerUnlockReceiver() {
        if (unlockReceiver == null) {
            unlockReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LockScreenActivity.this.finish();
                }
            };

            registerReceiver(unlockReceiver, new IntentFilter("musicplayer.musicapps.music.mp3player.user_present"));
        }
    }

    /**
     * Setting the field to null after unregistering makes a second call a no-op; unregistering the
     * same receiver twice would throw IllegalArgumentException.
     */
    private void unregisterUnlockReceiver() {
        if (unlockReceiver != null) {
            unregisterReceiver(unlockReceiver);
            unlockReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.logPageView(this, "锁屏播放页面");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposes every stream added so far, including seek and blur jobs still in flight, so
        // their callbacks can no longer touch views.
        disposables.clear();

        if (progressBar != null) {
            progressBar.setOnTouchListener(null);
        }

        // The listener was detached from the bar above, so the field reference is dropped as well.
        seekTouchListener = null;

        unregisterUnlockReceiver();
    }

    /**
     * setupViews and the subscriptions use these fields without null checks, so each id must exist
     * in activity_lock_screen_drawer.
     */
    private void bindViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawer = findViewById(R.id.drawer);
        timeView = findViewById(R.id.tv_time);
        dateView = findViewById(R.id.tv_date);
        albumArtView = findViewById(R.id.iv_album_art);
        songTitleView = findViewById(R.id.tv_song_title);
        prevButton = findViewById(R.id.iv_btn_pre);
        playPauseButton = findViewById(R.id.iv_btn_play_pause);
        nextButton = findViewById(R.id.iv_btn_next);
        positionView = findViewById(R.id.tv_song_position);
        durationView = findViewById(R.id.tv_song_duration);
        progressBar = findViewById(R.id.sb_song_progress);
        slidePrompt = findViewById(R.id.htv_slide_prompt);
        popupMenuButton = findViewById(R.id.iv_popup_menu);
        backgroundView = findViewById(R.id.iv_bg);
    }

    /**
     * The drawer opens at END and covers the screen, so swiping it shut is the unlock gesture
     * handled in onDrawerClosed. The width is written straight into its layout params before the
     * first layout pass.
     */
    private void setupViews() {
        drawerLayout.openDrawer(Gravity.END);
        drawerLayout.addDrawerListener(this);
        drawer.getLayoutParams().width = screenWidth;

        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        popupMenuButton.setOnClickListener(this);

        // seekTouchListener is a field initializer, so it is already assigned when onCreate
        // reaches this call.
        progressBar.setOnTouchListener(seekTouchListener);

        progressBar.setThumb(VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_progress, null));

        songTitleView.setText("");

        slidePrompt.setCompoundDrawablesWithIntrinsicBounds(
                VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_slide, null),
                null, null, null);
        // Passes this as the HighlightListener, so each finished highlight pass calls
        // onSlideHintDelay, which schedules the next one.
        showSlidePrompt();

        // Starts the clock loop, which keeps itself going through MSG_REFRESH_TIME.
        updateTime();
    }

    /**
     * Closing the drawer is the unlock swipe, so the highlight is stopped and the activity ends.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        Analytics.logEvent(this, "锁屏播放器", "Slide to unlock");
        slidePrompt.stopHighlight();
        finish();
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    /**
     * On ACTION_DOWN the parent is asked not to intercept, so a horizontal drag on the bar moves
     * the thumb instead of sliding the drawer shut; ACTION_UP hands the gesture back. Returning
     * true consumes every event here.
     */
    private View.OnTouchListener seekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // handle rest of the touch event in SeekBar
            v.onTouchEvent(event);
            return true;
        }
    };

    /**
     * Only after the service connection is up does the delayed check for a missing current song
     * run.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);

        startMusicService();
    }

    @Override
    public void onPlaybackChanged() {
        super.onPlaybackChanged();
    }

    /**
     * LooperHandler delivers messages here through its MessageListener interface, on the handler's
     * thread.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case MSG_REFRESH_TIME:
                updateTime();
                break;

            case MSG_SHOW_SLIDE_PROMPT:
                showSlidePrompt();
                break;

            case MSG_FINISH_ACTIVITY:
                finish();
                break;
        }
    }

    /**
     * Skips scheduling while a message of the same type is pending, so setupViews and the
     * handler's own refresh both calling updateTime still leave only one refresh queued.
     */
    private void sendDelayedMessage(int messageType, long delayMillis) {
        if (!handler.hasMessages(messageType)) {
            handler.sendEmptyMessageDelayed(messageType, delayMillis);
        }
    }

    /**
     * Reschedules itself every 500 ms, so the shown minute is never more than about half a second
     * stale.
     */
    private void updateTime() {
        Date date = new Date();

        dateView.setText(dateFormat.format(date));
        timeView.setText(timeFormat.format(date));

        sendDelayedMessage(LockScreenActivity.MSG_REFRESH_TIME, 500);
    }

    /**
     * Progress arrives as a long of milliseconds and is narrowed to int to match setMax; the
     * position label updates even during a drag.
     */
    private void updateProgress(long progress) {
        if (progressBar != null) {
            if (!isSeeking) {
                progressBar.setProgress((int) progress);
            }

            positionView.setText(PlatformUtils.formatDuration(this, progress / 1000));
        }
    }

    private void showSlidePrompt() {
        slidePrompt.startHighlight(HighLightTextView.Direction.RIGHT, this);
    }

    /**
     * Reads the shared PlayerEvents.isPlaying flag at call time instead of a value carried by any
     * event.
     */
    private void updatePlayPauseIcon() {
        if (PlayerEvents.isPlaying) {
            playPauseButton.setImageResource(R.drawable.ic_lock_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_lock_play);
        }
    }

    /**
     * distinctUntilChanged drops consecutive emissions that the Song's equality treats as the
     * same. The max is the duration in milliseconds, so progress, seek values and ticks share one
     * unit; for example, a duration of 215000 shows as 215 seconds and sets the max to 215000.
     */
    private void subscribeToSongChanges() {
        disposables.add(PlayerEvents.songSubject.toFlowable(BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(song -> {
                    loadAlbumArt(song);
                    updatePlayPauseIcon();

                    // A null or empty artist is shown as "<unknown>".
                    StringBuilder sb = new StringBuilder(song.title).append(" - ")
                            .append((TextUtils.isEmpty(song.artist) ? "<unknown>" : song.artist));
                    songTitleView.setText(sb.toString());

                    long duration = song.duration;

                    durationView.setText(PlatformUtils.formatDuration(this, duration / 1000));

                    progressBar.setMax((int) duration);
                }, e -> e.printStackTrace()));
    }

    /**
     * Two Glide requests follow: full art into the visible image view, and a 128x128
     * centre-cropped bitmap that is then blurred for the background.
     */
    private void loadAlbumArt(Song song) {
        if (song.id == currentSongId) {
            return;
        }

        currentSongId = song.id;

        // Uses the application context, so this request is not tied to the activity's lifecycle;
        // the blur request below uses the activity.
        Glide.with(getApplicationContext())
                .load(song)
                .error(R.drawable.ic_music_default_big)
                .into(albumArtView);

        // Each call adds another layout subscription, because the previous square may not fit the
        // new art's layout pass.
        resizeAlbumArt();

        Glide.with(this)
                .load(song)
                .asBitmap()
                .centerCrop()
                .override(128, 128)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        showBlurredBackground(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // If the art fails to load, the default icon is blurred instead so the
                        // background still changes.
                        Glide.with(getApplicationContext())
                                .load(R.drawable.ic_music_default_big)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        showBlurredBackground(resource);
                                    }
                                });
                    }
                });
    }

    /**
     * Blurs on the io scheduler and swaps the result in on the main thread. The transparent window
     * background lets backgroundView show instead of lock_screen_bg.
     */
    private void showBlurredBackground(Bitmap bitmap) {
        disposables.add(Single.fromCallable(() -> BlurUtils.createBlurredDrawable(bitmap, LockScreenActivity.this, 2, 25, 0x44000000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(blurredDrawable -> {
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    backgroundView.setImageDrawable(blurredDrawable);
                }, e -> e.printStackTrace()));
    }

    // Keeps the album art square, sized to the smaller side of its parent
    private void resizeAlbumArt() {
        // globalLayouts fires on every layout pass; debounce collapses bursts within 30 ms and
        // emits on a background scheduler, hence the switch back to the main thread. For example,
        // a 1080x900 parent gives a 900x900 image.
        albumArtSubscription = RxView.globalLayouts(albumArtView)
                .debounce(30, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    FrameLayout parent = (FrameLayout) albumArtView.getParent();
                    int width = parent.getMeasuredWidth();
                    int height = parent.getMeasuredHeight();

                    // A square parent means sizing is done, so the subscription ends itself.
                    if (width == height) {
                        albumArtSubscription.dispose();
                        return;
                    }

                    int size = Math.min(width, height);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) albumArtView.getLayoutParams();
                    layoutParams.width = size;
                    layoutParams.height = size;

                    // Setting new params triggers another layout pass, which reaches this callback
                    // again until the parent's check above stops it.
                    albumArtView.setLayoutParams(layoutParams);
                }, e -> e.printStackTrace());

        disposables.add(albumArtSubscription);
    }

    /**
     * Previous and play/pause run on BackgroundRunner, while next calls MusicServiceClient
     * directly on the main thread.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.iv_btn_pre:
                Analytics.logEvent(this, "锁屏播放器", "上一曲");
                BackgroundRunner.execute(() -> MusicServiceClient.previous(LockScreenActivity.this, true));
                break;

            case R.id.iv_btn_play_pause:
                if (PlayerEvents.isPlaying) {
                    Analytics.logEvent(this, "锁屏播放器", "暂停");
                } else {
                    Analytics.logEvent(this,"锁屏播放器", "播放");
                }
                pauseRequested = true;
                BackgroundRunner.execute(MusicServiceClient::playOrPause);
                break;

            case R.id.iv_btn_next:
                Analytics.logEvent(this, "锁屏播放器", "下一曲");
                MusicServiceClient.next(this);
                break;

            case R.id.iv_popup_menu:
                Analytics.logEvent(this,"锁屏播放器", "更多");
                showDisableDialog();
                break;
        }
    }

    /**
     * Called by HighLightTextView after a highlight pass; showSlidePrompt runs 800 ms later, and
     * the hasMessages check keeps at most one prompt message queued.
     */
    @Override
    public void onSlideHintDelay() {
        if (!handler.hasMessages(MSG_SHOW_SLIDE_PROMPT)) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_SLIDE_PROMPT, 800);
        }
    }

    /**
     * Required by DrawerListener; drag states need no handling.
     */
    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Required by DrawerListener; the slide offset is not used.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }
}
