/*
 * Runs a single embedded YouTube iframe player for the whole process and keeps it in step with a
 * PlaylistController queue, the lock screen, network state, a media session and the sleep timer.
 * Queue calls go through getPlaylistController(), whose track-change callback loads each new video
 * id into the player view. The view is built lazily by initPlayer(), so getPlayerView() or
 * loadPlaylist() must run before the play, pause and toggle calls do anything. Listener setup is
 * deferred until there is a connection. Player state changes feed videoIdSubject, which drives
 * debounced media-session refreshes, and they time playback into a persisted running total.
 * release() tears the view down and resets the per-player flags so a later initPlayer() starts
 * over.
 */
package musicplayer.musicapps.music.mp3player.youtube.playback;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.ActivityLifecycleHelper;
import musicplayer.musicapps.music.mp3player.utils.AppContext;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.AppStateUtils;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.ConnectionHelper;
import musicplayer.musicapps.music.mp3player.utils.Logger;
import musicplayer.musicapps.music.mp3player.utils.NetworkUtils;
import musicplayer.musicapps.music.mp3player.utils.SleepTimer;
import musicplayer.musicapps.music.mp3player.youtube.data.PreferenceStore;
import musicplayer.musicapps.music.mp3player.youtube.data.YoutubeDbHelper;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.utils.MediaSessionHelper;
import musicplayer.musicapps.music.mp3player.youtube.utils.ThumbnailUrls;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;
import musicplayer.youtube.player.IFrameYouTubePlayerView;
import musicplayer.youtube.player.PlayerConstants;
import musicplayer.youtube.player.listeners.SongChangeAdapter;

public class YoutubePlayerManager {

    /**
     * Work to run once in onReady after the cover is hidden. Both assignments reset the controller
     * when it already has a current track, then clear this field.
     */
    private Runnable pendingAction;

    private IFrameYouTubePlayerView playerView;
    private PlaylistController playlist;
    private boolean screenOn = true;
    /**
     * Start of the open playback interval, or -1 when none is open. It is set on the first
     * BUFFERING or PLAYING state and closed by accumulatePlayTime().
     */
    private long playStartMillis = -1L;
    private final PreferenceStore prefs = YoutubeDbHelper.getInstance().getPreferenceStore();
    /**
     * Running total in whole seconds, read from the "TotalPlayedTime" key. prefs is declared on
     * the line above, so it is initialized first and is ready to use here.
     */
    private long totalPlayedTime = prefs.getLong("TotalPlayedTime", 0L);

    /** Set once the player is ready and the cover image has been hidden */
    private boolean coverHidden;
    /** Set when a stop-after-current sleep timer is about to fire; skips the next track change */
    private boolean sleepTimerFired;
    /** 播放中屏幕关闭时暂停,屏幕重新打开后需要恢复播放 */
    private boolean resumePending;
    /**
     * Glide target holding the thumbnail load started by attachTo(). onReady cancels it if it is
     * still running, so a late image cannot cover the player.
     */
    private Target<GlideDrawable> coverRequest;
    private CompositeDisposable disposables;
    private Disposable mediaSessionUpdates;
    /**
     * Set on the first PLAYING state of a track and cleared on each track change. The play
     * analytics and the recent-list insert therefore happen once per track.
     */
    private boolean playingReported;

    /**
     * Subscribes to the sleep timer countdown for the whole lifetime of the singleton. At 3
     * seconds left with stop-after-current set, the next track change is told to skip loading. At
     * 0 seconds left playback pauses, so the track that was playing simply stops.
     */
    private YoutubePlayerManager() {
        disposables = new CompositeDisposable();
        disposables.add(SleepTimer.getInstance().getCountdown()
                .subscribe(secondsLeft -> {
                    Log.d("YoutubePlayerManager", "Sleep time:" + secondsLeft);
                    if (secondsLeft == 3 && SleepTimer.getInstance().stopAfterCurrent) {
                        sleepTimerFired = true;
                    }
                    if (secondsLeft == 0) {
                        pause();
                    }
                }, e -> Logger.error("YoutubePlayerManager", "Error consuming SleepTimer observable", e)));
    }

    /**
     * Reports true while the keyguard restricts input. The receivers and media callbacks use it to
     * ignore events that arrive on the lock screen.
     */
    private boolean isKeyguardLocked() {
        if (((KeyguardManager) AppContext.getInstance().getContext().getSystemService(Context.KEYGUARD_SERVICE))
                .inKeyguardRestrictedInputMode()) {
            return true;
        }
        return false;
    }

    /**
     * Screen-on or unlock clears screenOn only when the keyguard is gone. Screen-off pauses
     * playback through pauseForScreenOff(), which sets resumePending only if a video was playing.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                // 可能点关闭屏幕按钮或一段时间没操作,锁屏,之后再重新解锁的场景
                if (isKeyguardLocked()) return;
                // Reached only after the device is unlocked, so a SCREEN_ON event behind a lock
                // screen waits for USER_PRESENT.
                screenOn = true;
                // Resume only what pauseForScreenOff() paused, then offer the power-saving tip
                // unless the user opted out of it.
                if (resumePending) {
                    YoutubePlayerManager.getInstance().resume();
                    resumePending = false;
                    Activity activity = ActivityLifecycleHelper.getInstance().getCurrentActivity();
                    if (!AppPreferences.getInstance(context).isDoNotShowPowerSavingTip()) {
                        YoutubeHelper.showPowerSavingTip(activity);
                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                YoutubePlayerManager.getInstance().pauseForScreenOff();
            }
        }
    };

    /**
     * Each emission schedules a media-session refresh through the debounced subscription made in
     * registerReceivers(). The id value itself is not used by that refresh.
     */
    public PublishSubject<String> videoIdSubject = PublishSubject.create();

    /**
     * Runs on the io scheduler through the videoIdSubject subscription. It returns early when
     * there is no session or no player view. The track number is one-based, so queue position 0 is
     * published as track 1 of getTracks().size().
     */
    private void updateMediaSession() {
        MediaSessionCompat session = mediaSessionHelper.getSession();
        IFrameYouTubePlayerView playerView = this.playerView;
        if (session == null || playerView == null) {
            return;
        }
        MediaMetadataCompat metadata;
        Tracker tracker = getPlaylistController().getCurrentTrack();
        metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, tracker.getArtist())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, tracker.getTitle())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, tracker.getDuration())
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, getPlaylistController().getPosition() + 1)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, getPlaylistController().getTracks().size())
                .build();
        session.setMetadata(metadata);

        // Publishes playing or paused with the view's current position cast to long. The same set
        // of transport actions is advertised every time.
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        (long) playerView.getCurrentPosition(), 1.0f)
                .setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE);
        session.setPlaybackState(stateBuilder.build());
        Log.d("YoutubePlayerManager", "Update media session");
    }

    /**
     * Created anew on each registerReceivers() call and started with mediaCallback.
     */
    private MediaSessionHelper mediaSessionHelper;
    /**
     * Routes media-session transport commands to the singleton. Each command is dropped while the
     * keyguard is locked.
     */
    private MediaSessionHelper.Listener mediaCallback = new MediaSessionHelper.Listener() {
        @Override
        public void onBecomingNoisy() {
            if (isKeyguardLocked()) return;
            if (playerView == null) {
                return;
            }
            // On audio becoming noisy, playback pauses only when ConnectionHelper says disconnects
            // should pause it.
            if (ConnectionHelper.getInstance(AppContext.getInstance().getContext()).shouldPauseOnDisconnect()) {
                if (playerView.isPlaying()) {
                    playerView.pause();
                }
            }
        }

        @Override
        public void onPlayPause() {
            if (isKeyguardLocked()) return;
            YoutubePlayerManager.getInstance().togglePlayPause();
        }

        @Override
        public void onPlay() {
            if (isKeyguardLocked()) return;
            YoutubePlayerManager.getInstance().resume();
        }

        @Override
        public void onPause() {
            if (isKeyguardLocked()) return;
            YoutubePlayerManager.getInstance().pause();
        }

        @Override
        public void onSkipToPrevious() {
            if (isKeyguardLocked()) return;
            YoutubePlayerManager.getInstance().playPrevious();
        }

        @Override
        public void onSkipToNext() {
            if (isKeyguardLocked()) return;
            YoutubePlayerManager.getInstance().playNext();
        }
    };

    /**
     * Example: with Wi-Fi off, mobile data on and the Wi-Fi-only preference set, this returns
     * true. With Wi-Fi on it returns false whatever the mobile state is.
     */
    private boolean isOffline(Context context) {
        // Offline without Wi-Fi when there is no mobile data either, or mobile data may not be used.
        return !NetworkUtils.isWifiConnected(context)
                && (!NetworkUtils.isMobileConnected(context) || AppPreferences.getInstance(context).isWifiOnly());
    }

    /**
     * Deferred listener setup built by initPlayer(). It nulls itself after running, so it runs at
     * most once per player.
     */
    private Runnable onPlayerReady;

    /**
     * On every connectivity change, playback pauses when offline. Otherwise any listener setup
     * still pending for the current player is completed.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isOffline(context)) {
                Log.d("Tracker", "No wifi connected , pause youtube play");
                pause();
            } else if (onPlayerReady != null) {
                onPlayerReady.run();
            }
        }
    };

    /**
     * Reads the playlist field directly instead of going through getPlaylistController().
     */
    public List<Tracker> getPlaylistItems() {
        return playlist.getTracks();
    }

    public void cueCurrentVideo() {
        // The queue starts empty in a new process, while the online player type is kept.
        if (getCurrentVideo() == null) return;
        Log.d("YoutubePlayerManager", "Cue video:" + playlist.getCurrentTrack().getId());
        // Cues without starting playback, at the second saved by the controller.
        playerView.cueVideo(playlist.getCurrentTrack().getId(), playlist.getCurrentSecond());
    }

    /**
     * Before the player has reported ready, this queues the reset and creates the player. The
     * tracks are set on the controller right away in either case.
     */
    public void loadPlaylist(List<Tracker> playlist) {
        if (!coverHidden) {
            pendingAction = () -> {
                if (getPlaylistController().getCurrentTrack() != null) {
                    getPlaylistController().reset();
                }
                pendingAction = null;
            };
            initPlayer(AppContext.getInstance().getContext());
        }
        getPlaylistController().setTracks(playlist);
    }

    public void playFrom(int listIndex, int pointInSecond) {
        getPlaylistController().playFrom(listIndex, pointInSecond);
    }

    public void enqueue(Tracker tracker) {
        getPlaylistController().enqueue(tracker);
    }

    public boolean isPlaying() {
        if (playerView == null) {
            return false;
        }
        return playerView.isPlaying();
    }

    /**
     * The holder class is loaded on first use, so the instance is created lazily and safely by the
     * class-loading rules of the language.
     */
    public static YoutubePlayerManager getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final YoutubePlayerManager instance = new YoutubePlayerManager();
    }

    /**
     * Does nothing when a view already exists. The application context keeps the view from holding
     * on to an activity while it moves between containers.
     */
    private void initPlayer(Context context) {
        if (playerView != null) {
            return;
        }
        // Touches return false so they fall through to views behind the player.
        playerView = new IFrameYouTubePlayerView(context.getApplicationContext()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Leave touches unhandled so they reach the views behind the player.
                return false;
            }
        };
        // Adds the player listener, shows loading and keeps the screen on. It is run at once on
        // Wi-Fi, or later by networkReceiver when the device is not offline.
        onPlayerReady = () -> {
            playerView.addListener(new SongChangeAdapter() {
                @Override
                public void onReady() {
                    // Marks the player ready, which stops loadPlaylist(), playList() and
                    // attachTo() from queuing work or showing the cover.
                    coverHidden = true;
                    Log.e("YoutubePlayerManager", "Hide Cover image");
                    // Cancel the cover image request if it is still running
                    if (coverRequest != null && coverRequest.getRequest() != null && coverRequest.getRequest().isRunning()) {
                        Glide.clear(coverRequest);
                    }
                    playerView.getCoverImage().setImageDrawable(null);
                    playerView.setCoverVisibility(View.GONE);
                    if (pendingAction != null) {
                        pendingAction.run();
                    }
                }

                @Override
                public void onError(PlayerConstants.PlayerError errorReason) {
                    super.onError(errorReason);
                    Analytics.logError(context, "Online播放错误", errorReason.name());
                }

                @Override
                public void onStateChange(PlayerConstants.PlayerState state) {
                    // The first switch handles UI, analytics and queue effects. A PLAYING state
                    // reached while the app is in the background is paused at once.
                    switch (state) {
                        case BUFFERING:
                            playerView.setLoading(true);
                            break;
                        case PLAYING:
                            if (!playingReported) {
                                com.obrobex.firebase_analytics.FirebaseEvents.logEvent(context, "总播放数", null, null);
                                com.obrobex.firebase_analytics.FirebaseEvents.logEvent(context, "Online播放数", null, null);
                                Analytics.logEvent(context, "PlaySuccessPercent", "Online/Success", true);
                                playingReported = true;
                                // Captured in a local so the background task records the track
                                // that started, even if the queue moves before the task runs.
                                Tracker started = getCurrentVideo();
                                BackgroundRunner.run(() -> YoutubeDbHelper.getInstance().getRecentStore().addRecentTracker(started));
                            }
                            playerView.setLoading(false);
                            if (!AppStateUtils.isAppInForeground(AppContext.getInstance().getContext())) {
                                YoutubePlayerManager.getInstance().pause();
                            }
                            break;
                        case ENDED:
                            // Hands the end of the track to the controller. Any resulting track
                            // change then reaches the track-change callback.
                            playlist.onEnded();
                            break;
                    }
                    // The second switch handles session updates and timing. Example: BUFFERING at
                    // 10,000 ms opens the interval, a repeated PLAYING keeps it, and PAUSED at
                    // 95,500 ms adds 85 seconds.
                    switch (state) {
                        case BUFFERING:
                        case PLAYING:
                            Tracker track = getCurrentVideo();
                            if (track != null) {
                                videoIdSubject.onNext(track.getId());
                            }
                            if (playStartMillis == -1L) {
                                playStartMillis = System.currentTimeMillis();
                            }
                            break;
                        case ENDED:
                        case PAUSED:
                            track = getCurrentVideo();
                            if (track != null) {
                                videoIdSubject.onNext(track.getId());
                            }
                            accumulatePlayTime();
                            break;
                    }
                }

                @Override
                public void onProgress(float progress) {
                    // Forwards player progress so the controller keeps the current second used by
                    // cueCurrentVideo() and togglePlayPause().
                    playlist.updateProgress(progress);
                }

                @Override
                public void onErrorMessage(String error) {
                    // An error while the screen is off also pauses the view.
                    if (!screenOn) {
                        playerView.pause();
                    }
                    playlist.notifyError(error);
                }
            });
            playerView.setLoading(true);
            playerView.setCallback(result -> {
            });

            playerView.setKeepScreenOn(true);
            // Clears the field so networkReceiver stops rerunning this setup.
            onPlayerReady  = null;
        };
        // Setup starts here only on Wi-Fi. On mobile data it waits for a connectivity broadcast
        // that finds the device not offline.
        if (NetworkUtils.isWifiConnected(context)) {
            onPlayerReady.run();
        }
        // Runs once per created view. release() unregisters the screen and network receivers
        // again.
        registerReceivers();
    }

    /**
     * Integer division drops partial seconds. For example, 1,999 ms adds 1 second. Resetting to -1
     * stops a later PAUSED or release() from counting the same span twice.
     */
    private void accumulatePlayTime() {
        if (playStartMillis == -1L) {
            return;
        }
        long now = System.currentTimeMillis();
        long duration = now - playStartMillis;
        totalPlayedTime += duration / 1000L;
        saveTotalPlayedTime();
        playStartMillis = -1L;
    }

    /**
     * Saves the total as a string on the io scheduler, so callers on the main thread do not block
     * on storage.
     */
    private void saveTotalPlayedTime() {
        Completable.fromAction(() -> prefs.save(android.support.v4.util.Pair.create("TotalPlayedTime", "" + totalPlayedTime)))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {

                }, e -> e.printStackTrace());
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        Context context = AppContext.getInstance().getContext();
        context.registerReceiver(screenReceiver, filter);

        mediaSessionHelper = MediaSessionHelper.create(mediaCallback);
        mediaSessionHelper.start(context);

        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Each id pushed into videoIdSubject, by state changes and by release(), triggers a media
        // session refresh.
        // The previous player's subscription is dropped, so only one refreshes the session.
        if (mediaSessionUpdates != null) mediaSessionUpdates.dispose();
        // A one-second debounce collapses a burst of state changes into a single refresh, sent
        // after one second of quiet.
        mediaSessionUpdates = videoIdSubject.observeOn(Schedulers.io())
                .debounce(1L, TimeUnit.SECONDS)
                .subscribe(videoId -> updateMediaSession(),
                        e -> e.printStackTrace());
    }

    /**
     * Does nothing without a view, without a loaded video id, or while offline by isOffline().
     */
    public void resume() {
        if (playerView == null) return;
        if (TextUtils.isEmpty(playerView.getVideoId())) {
            return;
        }
        Context context = AppContext.getInstance().getContext();
        if (isOffline(context)) {
            return;
        }
        if (!playerView.isPlaying()) {
            playerView.play();
        }
    }

    public void pause() {
        if (playerView == null) return;
        if (TextUtils.isEmpty(playerView.getVideoId())) {
            return;
        }
        if (playerView.isPlaying()) {
            playerView.pause();
        }
    }

    /**
     * Unlike pause(), this remembers that playback was running, so screenReceiver can resume it
     * after unlock.
     */
    public void pauseForScreenOff() {
        if (playerView == null) return;
        if (TextUtils.isEmpty(playerView.getVideoId())) {
            return;
        }
        if (playerView.isPlaying()) {
            playerView.pause();
            resumePending = true;
        }
    }

    private void unregisterReceivers() {
        Context context = AppContext.getInstance().getContext();
        context.unregisterReceiver(screenReceiver);
        context.unregisterReceiver(networkReceiver);
    }

    /**
     * Creates the player on first call, so calling this is how callers make the other commands
     * take effect.
     */
    public IFrameYouTubePlayerView getPlayerView(Context context) {
        initPlayer(context);
        return playerView;
    }

    public void playNext() {
        getPlaylistController().next();
    }

    public void playPrevious() {
        getPlaylistController().previous();
    }

    /**
     * Creates the controller lazily and reinstalls the track-change callback on every call.
     * Without a view only the queue moves. A set sleepTimerFired swallows exactly one change, then
     * clears itself.
     */
    public PlaylistController getPlaylistController() {
        if (playlist == null) {
            playlist = PlaylistController.create(AppContext.getInstance().getContext());
        }
        playlist.setOnTrackChanged(() -> {
            // Without a player view only the queue moves; the next start loads the current track.
            if (playerView == null) return;
            if (sleepTimerFired) {
                sleepTimerFired = false;
                return;
            }
            String videoId = playlist.getCurrentTrack().getId();
            Log.e("YoutubePlayerManager", "Current video changed" + videoId);
            playingReported = false;
            Analytics.logEvent(AppContext.getInstance().getContext(), "PlaySuccessPercent", "Online/Start", true);
            playerView.loadVideo(videoId, 0.0F);
        });
        return playlist;
    }

    /**
     * With no video loaded in the view yet, this loads the controller's current track at its saved
     * second instead of calling play(). Starting is refused while offline, but pausing is always
     * allowed.
     */
    public void togglePlayPause() {
        if (playerView == null) return;
        if (playerView.isPlaying()) {
            playerView.pause();
        } else {
            if (isOffline(AppContext.getInstance().getContext())) {
                return;
            }
            if (TextUtils.isEmpty(playerView.getVideoId())) {
                if (playlist == null || playlist.getCurrentTrack() == null) {
                    return;
                }
                playerView.loadVideo(playlist.getCurrentTrack().getId(), playlist.getCurrentSecond());
            } else {
                playerView.play();
            }
        }
    }

    /**
     * Switches a player type of 0 to 1 and announces the switch with a local broadcast.
     * getPlayerView() creates the player if needed. The controller receives whether that view is
     * not playing right now.
     */
    public void playList(List<Tracker> items, int startIndex) {
        Context context = AppContext.getInstance().getContext();
        AppPreferences prefs = AppPreferences.getInstance(context);
        if (prefs.getPlayerType() == 0) {
            prefs.setPlayerType(1);
            android.support.v4.content.LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("musicplayer.musicapps.music.mp3player.player_type_change"));
        }
        if (!coverHidden) {
            pendingAction = () -> {
                if (getPlaylistController().getCurrentTrack() != null) {
                    getPlaylistController().reset();
                }
                pendingAction = null;
            };
        }
        getPlaylistController().play(items, startIndex, !getInstance().getPlayerView(context).isPlaying());
    }

    public Tracker getCurrentVideo() {
        return getPlaylistController().getCurrentTrack();
    }

    public void shuffle() {
        PlaylistController playlist = getPlaylistController();
        playlist.shuffle();
    }

    public int getCurrentIndex() {
        return getPlaylistController().getCurrentIndex();
    }

    /** 0 loop all, 1 shuffle, 2 in order, 3 repeat one; shuffle() moves to the next mode. */
    public int getPlayMode() {
        return getPlaylistController().getPlayMode();
    }

    public void remove(Tracker tracker) {
        getPlaylistController().remove(tracker);
    }

    public void moveItem(int from, int to) {
        getPlaylistController().move(from, to);
    }

    public boolean isCoverHidden() {
        return coverHidden;
    }

    /**
     * Returns false when no player exists. Otherwise it moves the single view out of its old
     * parent and in at index 0, behind the container's other children. Until the player is ready,
     * it shows the current track's thumbnail over the view.
     */
    public boolean attachTo(FrameLayout container) {
        if (playerView == null) {
            return false;
        }
        playerView.isPlaying();
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        container.addView(playerView, 0);

        if (!coverHidden
                && getCurrentVideo() != null) {
            Log.d("YoutubePlayerManager", "Show cover image");
            playerView.setCoverVisibility(View.VISIBLE);
            coverRequest = Glide.with(playerView.getContext())
                    .load(ThumbnailUrls.getThumbnailUrl(getCurrentVideo().getId()))
                    .into(playerView.getCoverImage());
        }
        return true;
    }

    /**
     * Closes the play-time interval even when no view exists. Otherwise it detaches the media
     * listener and the track callback, and pushes the current id for a final session refresh. It
     * then frees the view, unregisters the receivers and clears the ready, sleep and resume flags.
     */
    public void release() {
        accumulatePlayTime();
        if (playerView == null) return;
        MediaSessionHelper.unregisterListener(AppContext.getInstance().getContext(), mediaCallback);
        if (playlist != null) {
            playlist.setOnTrackChanged(null);
            if (playlist.getCurrentTrack() != null) {
                videoIdSubject.onNext(playlist.getCurrentTrack().getId());
            }
        }
        playerView.setKeepScreenOn(false);
        playerView.release();
        playerView = null;
        unregisterReceivers();
        coverHidden = false;
        sleepTimerFired = false;
        resumePending = false;
    }
}
