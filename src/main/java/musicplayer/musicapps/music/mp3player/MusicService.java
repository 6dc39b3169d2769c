package musicplayer.musicapps.music.mp3player;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimingLogger;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.crashlytics.android.Crashlytics;
import com.obrobex.firebase_analytics.FirebaseEvents;
import com.obrobex.funnyad.effects.DisplayUtils;
import com.obrobex.simplecache.CachedPreferences;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import musicplayer.musicapps.music.mp3player.activities.LockScreenActivity;
import musicplayer.musicapps.music.mp3player.activities.MainActivity;
import musicplayer.musicapps.music.mp3player.helpers.LooperHandler;
import musicplayer.musicapps.music.mp3player.helpers.MediaButtonIntentReceiver;
import musicplayer.musicapps.music.mp3player.helpers.PlayMode;
import musicplayer.musicapps.music.mp3player.helpers.PlaybackEntry;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.LastfmClient;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.LastfmUserSession;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.ScrobbleQuery;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.provider.MusicContract;
import musicplayer.musicapps.music.mp3player.provider.PlaybackTables;
import musicplayer.musicapps.music.mp3player.provider.RecentPlayStore;
import musicplayer.musicapps.music.mp3player.provider.SongStatsUpdater;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.AppLog;
import musicplayer.musicapps.music.mp3player.utils.AppStateUtils;
import musicplayer.musicapps.music.mp3player.utils.ConnectionHelper;
import musicplayer.musicapps.music.mp3player.utils.Logger;
import musicplayer.musicapps.music.mp3player.utils.MimeUtils;
import musicplayer.musicapps.music.mp3player.utils.NavigationIntents;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils.PlaySource;
import musicplayer.musicapps.music.mp3player.utils.StringUtils;
import musicplayer.musicapps.music.mp3player.utils.ThreadGuard;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Most queue edits run inside synchronized(this) blocks on the service, and the client list is
 * guarded by clientsLock. playHistory, badTrackIndexes and shuffler are static, so their contents
 * are shared by every service instance in the process; openQueue, openFile and removeQueueRange
 * clear them, and onCreate does not.
 */
@SuppressLint("NewApi")
public class MusicService extends Service implements LooperHandler.MessageListener {
    static String UNKNOWN_TEXT = "<unknown>";

    /**
     * Generic command action. handleCommandIntent reads the real command from its "command" extra,
     * for example "next", "previous", "togglepause", "pause", "play" or "stop". For every other
     * action that extra is ignored.
     */
    private static final String MUSIC_SERVICE_COMMAND = "musicplayer.musicapps.music.mp3player.musicservicecommand";
    private static final String ACTION_TOGGLE_PAUSE = "musicplayer.musicapps.music.mp3player.togglepause";
    private static final String ACTION_PAUSE = "musicplayer.musicapps.music.mp3player.pause";
    private static final String ACTION_STOP = "musicplayer.musicapps.music.mp3player.stop";
    private static final String ACTION_NEXT = "musicplayer.musicapps.music.mp3player.next";
    private static final String ACTION_PREVIOUS = "musicplayer.musicapps.music.mp3player.previous";
    /**
     * Sent by the notification's previous button. handleCommandIntent passes true to
     * skipToPrevious for this action and false for ACTION_PREVIOUS.
     */
    private static final String ACTION_PREVIOUS_FORCE = "musicplayer.musicapps.music.mp3player.previous.force";
    private static final String ACTION_REPEAT = "musicplayer.musicapps.music.mp3player.repeat";
    private static final String ACTION_SHUFFLE = "musicplayer.musicapps.music.mp3player.shuffle";
    private static final String ACTION_SHUTDOWN = "musicplayer.musicapps.music.mp3player.shutdown";
    private static final String ACTION_LAUNCH_UI_CREATED = "musicplayer.musicapps.music.mp3player.ui_recreated";
    /**
     * Set as the notification's delete intent. Receiving it only resets notificationStartTime, so
     * the next notification gets a fresh timestamp and the screen-off receiver treats the
     * notification as gone.
     */
    private static final String ACTION_DELETE_NOTIFICATION = "musicplayer.musicapps.music.mp3player.delete_notification";
    /**
     * Sent by the notification's close button. It resets notificationStartTime, pauses, and then
     * releases the service if nothing else keeps it alive.
     */
    private static final String ACTION_CLOSE_NOTIFICATION = "musicplayer.musicapps.music.mp3player.close_notification";
    /**
     * Broadcast to this package at the start of each startPlayback call.
     */
    private static final String ACTION_PLAYER_TYPE_CHANGE = "musicplayer.musicapps.music.mp3player.player_type_change";
    /**
     * Re-broadcast by screenReceiver when the user unlocks a device whose keyguard is secure.
     */
    private static final String ACTION_USER_PRESENT = "musicplayer.musicapps.music.mp3player.user_present";

    /**
     * Used in both directions. As an incoming command it calls refreshFromClient; as an outgoing
     * change broadcast it is scheduled through sendDelayedBroadcast by refreshFromClient and by
     * MediaStoreObserver.
     */
    private static final String REFRESH = "musicplayer.musicapps.music.mp3player.refresh";
    /**
     * Sent after a saved queue is restored and when a UI reports it was recreated, each time
     * alongside META_CHANGED.
     */
    private static final String QUEUE_RELOADED = "musicplayer.musicapps.music.mp3player.queuereloaded";
    private static final String QUEUE_CHANGED = "musicplayer.musicapps.music.mp3player.queuechanged";
    private static final String META_CHANGED = "musicplayer.musicapps.music.mp3player.metachanged";
    private static final String PLAYSTATE_CHANGED = "musicplayer.musicapps.music.mp3player.playstatechanged";
    /**
     * notifyChange only feeds this into the media session's playback state and returns before
     * building any Intent, so it is not broadcast.
     */
    private static final String PLAYBACK_POSITION_CHANGED = "musicplayer.musicapps.music.mp3player.positionchanged";
    private static final String SHUFFLEMODE_CHANGED = "musicplayer.musicapps.music.mp3player.shufflemodechanged";
    private static final String REPEATMODE_CHANGED = "musicplayer.musicapps.music.mp3player.repeatmodechanged";
    private static final String PLAYLIST_CHANGED = "musicplayer.musicapps.music.mp3player.playlistchanged";
    /**
     * Carries the failing track's title, or its path when the title is empty, in the "trackname"
     * extra.
     */
    private static final String UI_TRACK_ERROR = "musicplayer.musicapps.music.mp3player.trackerror";

    /**
     * Intents carrying this flag as true are handed back to
     * MediaButtonIntentReceiver.completeIntent at the end of onStartCommand.
     */
    private static final String EXTRA_FROM_MEDIA_BUTTON = "frommediabutton";
    /**
     * Channel created by createNotificationChannel at low importance, with no lights, vibration or
     * badge. From Android O on, every notification here is posted on it.
     */
    private static final String MUSIC_PLAYER_NOTIFICATION_CHANNEL_ID = "music_player_music";
    /**
     * The placeholder and the full player notification share one id, so each startForeground or
     * notify call with it replaces whatever was shown before.
     */
    private static final int NOTIFICATION_ID = 10010;
    /**
     * Five minutes in milliseconds. It is the delay of both shutdown mechanisms and the window in
     * which isRecentlyStopped still counts a stop as recent.
     */
    private static final long MAX_IDLE_TIME = 300000L;
    /**
     * Message what sent to every registered Messenger client when stopPlayback(true) cleans up, or
     * when the screen goes off after the service has been idle.
     */
    private static final int QUIT_METHOD_CODE = 8192;

    // Messages handled by the playback handler
    private static final int TRACK_ENDED = 1;
    /**
     * Posted by PlayerHolder.playNextSong after the chained player has taken over. PlaybackHandler
     * then advances position to nextPosition.
     */
    private static final int TRACK_WENT_TO_NEXT = 2;
    /**
     * Queued right behind TRACK_ENDED. It releases the wake lock that onCompletion took for 30 s,
     * once PlaybackHandler has handed the track end to BackgroundRunner.
     */
    private static final int RELEASE_WAKELOCK = 3;
    /**
     * Carries a PlaybackErrorInfo and is sent 2000 ms after PlayerHolder rebuilds its player
     * following a media server death.
     */
    private static final int SERVER_DIED = 4;
    /**
     * arg1 holds the AudioManager focus change code exactly as focusListener received it.
     */
    private static final int AUDIO_FOCUS_CHANGE = 5;
    /**
     * Each fade step reschedules itself after 10 ms. FADE_DOWN stops at volume 0.2 and FADE_UP at
     * 1.0; the focus handler and startPlayback remove a pending opposite fade before sending one.
     */
    private static final int FADE_DOWN = 6;
    private static final int FADE_UP = 7;

    // Messages handled by the db handler
    private static final int SET_NEXT_TRACK = 100;
    /**
     * obj holds the action string. sendDelayedBroadcast queues at most one message per action and
     * delivers it to notifyChange after BROADCAST_CHANGED_DELAY_TIME. Pending messages are matched
     * by reference, which works because callers pass the shared action constants.
     */
    private static final int BROADCAST_CHANGED_DELAY = 102;
    /**
     * Coalesced by scheduleNotificationUpdate and handled by updateNotificationMode on dbThread.
     */
    private static final int UPDATE_NOTIFICATION = 104;
    /**
     * obj holds the action. scheduleMediaSessionUpdate keeps only the latest pending message per
     * action.
     */
    private static final int NOTIFY_MEDIA_SESSION = 105;
    /**
     * handleMessage polls this until the sleep timer runs out, then pauses playback.
     */
    private static final int SLEEP_TIMER = 110;
    /**
     * Sent once, 3 s after restorePosition finds no provider row for the saved track.
     */
    private static final int RESTORE_QUEUE = 111;

    /**
     * 200 ms debounce window shared by change broadcasts, notification refreshes and media session
     * updates.
     */
    private static final long BROADCAST_CHANGED_DELAY_TIME = 200L;
    /**
     * Preparing the following track waits 5 s unless less than that is left of the current one.
     */
    private static final long NEXT_TRACK_SET_DELAY = 5000L;

    /**
     * Persisted under "repeatmode". restoreModes maps any other stored value to REPEAT_NONE.
     */
    private static final int REPEAT_NONE = 0;
    private static final int REPEAT_CURRENT = 1;
    private static final int REPEAT_ALL = 2;

    /**
     * Persisted under "shufflemode". SHUFFLE_NORMAL picks the next index by play counts in
     * getNextPosition. SHUFFLE_AUTO keeps appending random library tracks through fillAutoShuffle
     * and then plays the queue in order.
     */
    private static final int SHUFFLE_NONE = 0;
    private static final int SHUFFLE_NORMAL = 1;
    private static final int SHUFFLE_AUTO = 2;

    /**
     * For these two values enqueue inserts right after the current track; any other action value
     * appends. ENQUEUE_NOW also moves to the inserted track and plays it.
     */
    private static final int ENQUEUE_NEXT = 2;
    private static final int ENQUEUE_NOW = 4;

    /**
     * Cap applied to playHistory when entries are added. It is also the size at which
     * ShuffleRandomizer drops the older half of its recent picks.
     */
    private static final int MAX_HISTORY_SIZE = 1000;

    /**
     * updateNotificationMode only computes FOREGROUND or NONE. BACKGROUND appears as the starting
     * value of notifyMode and in its mode checks.
     */
    private static final int NOTIFY_MODE_NONE = 0;
    private static final int NOTIFY_MODE_FOREGROUND = 1;
    private static final int NOTIFY_MODE_BACKGROUND = 2;

    /**
     * Static so PlayerHolder can log through it. It is assigned in onCreate before the task that
     * builds the player is queued.
     */
    private static Logger debugLog;
    /**
     * Columns read back by loadSongFromCursor. cover_url and duration are looked up with
     * getColumnIndexOrThrow, so the track table must supply them.
     */
    private static final String[] SONG_PROJECTION = new String[]{
            "_id",
            "artist",
            "album",
            "title",
            "_data",
            "album_id",
            "artist_id",
            "cover_url",
            "duration"
    };
    /**
     * Static, so its record of recent random picks survives across service instances in the
     * process.
     */
    private static final ShuffleRandomizer shuffler = new ShuffleRandomizer();
    /**
     * Queue indexes of tracks already played, oldest first; in SHUFFLE_AUTO, fillAutoShuffle adds
     * indexes into allSongIds instead. Shuffle reads it to avoid repeats, getPreviousIndex pops
     * from it, and removeQueueRange shifts it in step with removals.
     */
    private static LinkedList<Integer> playHistory = new LinkedList<>();
    /**
     * Queue indexes whose file did not exist when it was opened. Normal shuffle gives them a
     * weight of Integer.MAX_VALUE so they are passed over, and removeQueueRange shifts them the
     * same way it shifts playHistory.
     */
    private static LinkedList<Integer> badTrackIndexes = new LinkedList<>();

    /**
     * Null below Lollipop, or when MediaSessionCompat creation threw IllegalArgumentException.
     * Each use checks for null first.
     */
    private MediaSessionCompat mediaSession;
    private ComponentName mediaButtonReceiver;
    /**
     * fs_id of external storage, read by queryCardId. It is saved as "cardid" so a later restore
     * can tell whether the storage card changed.
     */
    private int cardId;
    /**
     * Runs on handlerThread and handles track end, gapless hand-over, audio focus and fades.
     */
    private PlaybackHandler handler;
    /**
     * Posts to dbThread; its messages come back to this service's handleMessage through
     * LooperHandler.MessageListener.
     */
    private LooperHandler<MusicService> dbHandler;
    private HandlerThread handlerThread;
    private HandlerThread dbThread;
    private PlaybackTables queueStore;
    private SongStatsUpdater statsUpdater;
    private RecentPlayStore recentPlayStore;
    private Handler mainHandler;
    /**
     * Messenger clients notified by sendToClients, guarded by clientsLock.
     */
    private ArrayList<Messenger> clients;
    private BroadcastReceiver headsetReceiver;
    private BroadcastReceiver noisyReceiver;
    private ContentObserver mediaObserver;
    /**
     * Rx timer that runs alongside the shutdown alarm. scheduleShutdown replaces it and
     * cancelShutdown disposes it.
     */
    private Disposable shutdownTask;
    /**
     * True from onCreate until the end of the first onStartCommand that is not a shutdown request.
     * While it is true, refreshForegroundNotification does nothing.
     */
    private boolean firstStartPending;
    Equalizer equalizer;
    NotificationTarget albumArtTarget;
    /**
     * Built by a BackgroundRunner task queued in onCreate, so it is null until that task has run.
     */
    private PlayerHolder player;
    /**
     * Path last handed to the player by openFile. stopPlayback clears it.
     */
    private String currentPath;
    /**
     * Not reference counted, so a single release frees it however many times it was acquired.
     */
    private PowerManager.WakeLock wakeLock;
    private AlarmManager alarmManager;
    private PendingIntent shutdownIntent;
    /**
     * cancelShutdown skips all its work while this is false.
     */
    private boolean shutdownScheduled;
    private NotificationManagerCompat notificationManager;
    private Song currentSong;
    private AudioManager audioManager;
    private SharedPreferences prefs;
    /**
     * Wall-clock time when isPlaying last became false.
     */
    private long lastStopTime;
    /**
     * Seconds timestamp from which playing time is being counted, or -1 while not playing.
     */
    private long lastPositionMark;
    /**
     * Total seconds of playback, persisted under "played_time".
     */
    private long playedTime;
    private final IBinder binder = new ServiceBinder(this);
    /**
     * The play queue; position and nextPosition index into it.
     */
    private final ArrayList<PlaybackEntry> playlist = new ArrayList<>(100);
    private boolean isBound = false;
    private boolean isPlaying = false;
    /**
     * See startPlayback: this lets the second setPlaying(true, true) call there get past its
     * early-return check.
     */
    private boolean playbackStarted = false;
    /**
     * Last mode applied by updateNotificationMode. The new mode is compared with it to decide
     * whether to leave the foreground.
     */
    private int notifyMode = NOTIFY_MODE_BACKGROUND;
    /**
     * The notification's when time, set on the first build after a reset. 0 means no notification
     * is counted as shown; updateNotificationMode and the screen-off receiver both read it.
     */
    private long notificationStartTime = 0L;
    /**
     * Cleared after a last save once media is ejected. While it is false, saveState writes
     * nothing.
     */
    private boolean storageAvailable = true;
    /**
     * True while playback is paused by a transient focus loss. Regaining focus resumes playback,
     * and the flag keeps onUnbind and stopPlaybackAndRelease from shutting the service down. Each
     * user pause clears it.
     */
    private boolean pausedByFocus = false;
    private boolean stoppedByClient = false;
    /**
     * Index of the current entry in playlist, or -1 when there is none.
     */
    private int position = -1;
    /**
     * Index chosen for the chained next player. TRACK_WENT_TO_NEXT makes it the current position.
     */
    private int nextPosition = -1;
    /**
     * Count of consecutive failed opens. openCurrentAndMaybeNext stops trying other tracks once it
     * reaches 30, and a successful openFile resets it.
     */
    private int retryCount = 0;
    /**
     * Number of media-mounted broadcasts seen, reported to clients.
     */
    private int mountCount = 0;
    private int shuffleMode = SHUFFLE_NONE;
    private int repeatMode = REPEAT_NONE;
    /**
     * Latest start id, so stopSelf(serviceStartId) stops the service only if no newer start has
     * arrived.
     */
    private int serviceStartId = -1;
    /**
     * Wall-clock time in ms at which the sleep timer fires, or -1 when it is off.
     */
    private long sleepTimerEnd = -1L;
    /**
     * Id of the track whose end stops playback in end-of-track sleep mode, or -1 for a plain timed
     * sleep.
     */
    private long sleepTimerSongId = -1L;
    /**
     * Lets restorePosition retry once when the provider has no row yet. A media mount clears it.
     */
    private boolean restoreRequested = false;
    private byte[] clientsLock = new byte[0];
    /**
     * Ids of every track in the library, loaded for SHUFFLE_AUTO. fillAutoShuffle picks random
     * indexes into this array.
     */
    private long[] allSongIds = null;
    /**
     * Audio session the equalizer was last opened on, or -1 before the first.
     */
    private int lastEqualizerSession = -1;

    /**
     * Forwards each focus change to PlaybackHandler as AUDIO_FOCUS_CHANGE with the code in arg1,
     * so focus handling runs on the playback thread.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            MusicService.this.handler.obtainMessage(AUDIO_FOCUS_CHANGE, focusChange, 0).sendToTarget();
        }
    };

    /**
     * Registered lazily by registerMediaMountReceiver, so null means it is not registered yet.
     */
    private BroadcastReceiver mediaMountReceiver = null;

    /**
     * On screen off it shows the lock screen while playing, and otherwise may tell clients to
     * quit. On unlock it rebroadcasts user presence.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    if (MusicService.this.isPlayingState()) {
                        // Started as a new task because the context is the service, not an
                        // activity.
                        Intent lockIntent = new Intent(MusicService.this, LockScreenActivity.class);
                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MusicService.this.startActivity(lockIntent);
                    } else if (!MusicService.this.isRecentlyStopped() || MusicService.this.notificationStartTime == 0L) {
                        // Reached while not playing. Clients are told to quit when the last stop
                        // is over five minutes old or no notification is counted as shown
                        // (notificationStartTime is 0).
                        Message message = Message.obtain(null, QUIT_METHOD_CODE);
                        MusicService.forwardToClients(MusicService.this, message);
                    }
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    Log.e("MusicPlaybackService", "User Present");
                    if (((KeyguardManager) MusicService.this.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure()) {
                        context.sendBroadcast(new Intent(ACTION_USER_PRESENT));
                    }
                }
            } catch (Exception e) {
                // Exceptions from starting the activity or reading system services are printed and
                // dropped here, inside the receiver.
                e.printStackTrace();
            }
        }
    };

    private CompositeDisposable disposables = new CompositeDisposable();

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each task's disposable goes into disposables, so onDestroy can cancel commands that
            // have not run yet.
            MusicService.this.disposables.add(BackgroundRunner.run(() -> MusicService.this.handleCommandIntent(intent)));
        }
    };

    /**
     * Direction that openCurrentAndMaybeNext walks when a file fails to open. skipToPrevious sets
     * it false, and every open attempt resets it to true afterwards.
     */
    private boolean skipForward = true;
    private Runnable cancelNotificationTask = () -> notificationManager.cancel(1000);

    /**
     * Static route from screenReceiver into the private sendToClients.
     */
    static void forwardToClients(MusicService service, Message message) {
        service.sendToClients(message);
    }

    /**
     * Binding cancels any pending idle shutdown before returning the binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        cancelShutdown();
        isBound = true;
        return binder;
    }

    /**
     * Saves the full state in the background. If nothing is playing and no focus pause is pending,
     * it then schedules the five-minute shutdown when the queue is not empty or a track end is
     * still queued, and stops right away otherwise.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;

        BackgroundRunner.run(() -> saveState(true));

        if (!isPlaying && !pausedByFocus) {
            if (playlist.size() > 0 || handler.hasMessages(TRACK_ENDED)) {
                scheduleShutdown();
            } else {
                stopSelfWithNotification();
            }
        }
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        cancelShutdown();
        isBound = true;
    }

    /**
     * Creates both handler threads and their handlers first, because nearly every later step posts
     * to them. Player, equalizer and receivers are built on BackgroundRunner, so onCreate returns
     * before they exist. The wake lock, shutdown alarm and queue restore come last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.log("Music service onCreate");
        mainHandler = new Handler(Looper.getMainLooper());
        // Background-priority looper that PlaybackHandler runs on.
        handlerThread = new HandlerThread("MusicPlayerHandler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        dbThread = new HandlerThread("MusicPlayerDbPlayHandler", Process.THREAD_PRIORITY_BACKGROUND);
        dbThread.start();

        handler = new PlaybackHandler(this, handlerThread.getLooper());
        dbHandler = new LooperHandler<>(this, dbThread.getLooper());

        // Runs before firstStartPending is set, so onCreate posts the placeholder notification. The
        // refresh calls in the first onStartCommand are skipped until firstStartPending is cleared
        // at its end.
        refreshForegroundNotification();

        firstStartPending = true;

        debugLog = Logger.getInstance(this);
        debugLog.log("Music service on create");

        notificationManager = NotificationManagerCompat.from(this);
        queueStore = PlaybackTables.getInstance();
        statsUpdater = SongStatsUpdater.getInstance();
        recentPlayStore = RecentPlayStore.getInstance();

        clients = new ArrayList<>(4);

        // The media session is set up only from Lollipop; below it mediaSession stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initMediaSession();
        }

        // CachedPreferences over the private "Service" file; all saved playback keys live here.
        prefs = new CachedPreferences(getSharedPreferences("Service", Context.MODE_PRIVATE));

        // Restore played time
        playedTime = prefs.getLong("played_time", 0L);
        // -1 means time is not counted until playback starts.
        lastPositionMark = -1L;

        // Player and equalizer are created off the main thread. Code that can run before this task
        // has finished must allow for a null player.
        disposables.add(BackgroundRunner.run(() -> {
            player = new PlayerHolder(this);
            player.setHandler(handler);
            equalizer = new Equalizer(this);
        }));

        // Receivers and the media observer are registered in a second background task;
        // registerMediaButton also assigns audioManager here.
        disposables.add(BackgroundRunner.run(() -> {
            registerMediaButton();
            registerMediaMountReceiver();
            registerCommandReceiver();
            registerScreenReceiver();
            registerHeadsetReceiver();
            registerNoisyReceiver();
            registerMediaObserver();
        }));

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held for 30 s when a track ends with no chained player, keeping the CPU up while
        // TRACK_ENDED is handled.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.setReferenceCounted(false);
        // Arms the idle shutdown at once. If nothing is playing five minutes later,
        // stopPlaybackAndRelease runs.
        initShutdownAlarm();
        // Loads the saved queue when storage permission is granted.
        restoreIfStorageReady();
    }

    /**
     * Pauses playback on a headset unplug when ConnectionHelper's pause-on-unplug check passes and
     * music is playing. The receiver is registered at most once.
     */
    private void registerHeadsetReceiver() {
        if (headsetReceiver == null) {
            headsetReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    // A "state" extra of 0 marks the headset as unplugged; plug events with any
                    // other state are ignored.
                    if (intent.hasExtra("state") && intent.getIntExtra("state", 0) == 0
                            && ConnectionHelper.getInstance(context).isPauseOnHeadsetUnplug()
                            && MusicService.this.isPlayingState()) {
                        BackgroundRunner.run(() -> MusicService.this.pausePlayback());
                    }
                }
            };
            registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }
    }

    private void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    /**
     * Applies the same rule to the becoming-noisy broadcast, which the platform sends when audio
     * output is about to switch away from headphones.
     */
    private void registerNoisyReceiver() {
        if (noisyReceiver == null) {
            noisyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())
                            && ConnectionHelper.getInstance(context).isPauseOnHeadsetUnplug()
                            && MusicService.this.isPlayingState()) {
                        BackgroundRunner.run(() -> MusicService.this.pausePlayback());
                    }
                }
            };
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }
    }

    private void unregisterNoisyReceiver() {
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
    }

    /**
     * Only the command actions are registered. The notification's delete and close actions are
     * PendingIntents aimed at the service itself and arrive through onStartCommand.
     */
    private void registerCommandReceiver() {
        IntentFilter commandFilter = new IntentFilter();

        commandFilter.addAction(MUSIC_SERVICE_COMMAND);
        commandFilter.addAction(ACTION_TOGGLE_PAUSE);
        commandFilter.addAction(ACTION_PAUSE);
        commandFilter.addAction(ACTION_STOP);
        commandFilter.addAction(ACTION_NEXT);
        commandFilter.addAction(ACTION_PREVIOUS);
        commandFilter.addAction(ACTION_PREVIOUS_FORCE);
        commandFilter.addAction(ACTION_REPEAT);
        commandFilter.addAction(ACTION_SHUFFLE);

        registerReceiver(commandReceiver, commandFilter);
    }

    /**
     * Assigns audioManager as a side effect. startPlayback and stopPlaybackAndRelease use it, and
     * startPlayback registers the same receiver again on each start.
     */
    private void registerMediaButton() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
    }

    private void registerScreenReceiver() {
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, screenFilter);
    }

    /**
     * The PendingIntent delivers ACTION_SHUTDOWN to onStartCommand when the alarm fires.
     */
    private void initShutdownAlarm() {
        Intent i = new Intent(this, MusicService.class);
        i.setAction(ACTION_SHUTDOWN);

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        shutdownIntent = PendingIntent.getService(this, 0, i, 0);

        scheduleShutdown();
    }

    private void registerMediaObserver() {
        // The observer posts to PlaybackHandler's looper and debounces changes there.
        mediaObserver = new MediaStoreObserver(handler);
        // Internal and external audio tables are both watched, including descendant URIs, so an
        // edit to any track triggers a refresh.
        getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, true, mediaObserver);
        getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    private void refreshCardId() {
        cardId = queryCardId();
    }

    /**
     * Wires the session's transport controls to the same methods the command intents use, each run
     * through BackgroundRunner.
     */
    private void initMediaSession() {
        try {
            mediaSession = new MediaSessionCompat(this, "Music Player");
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPause() {
                    BackgroundRunner.run(() -> {
                        MusicService.this.pausePlayback();
                        // Cleared after a user pause so a later focus gain does not resume
                        // playback.
                        MusicService.this.pausedByFocus = false;
                    });
                }

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    // Media button events are re-sent as a broadcast to MediaButtonIntentReceiver,
                    // so buttons arriving through the session follow the same path as those from
                    // the legacy receiver.
                    Intent intent = new Intent(mediaButtonEvent);
                    intent.setComponent(MusicService.this.mediaButtonReceiver);
                    MusicService.this.sendBroadcast(intent);
                    return true;
                }

                @Override
                public void onPlay() {
                    BackgroundRunner.run(() -> MusicService.this.play());
                }

                @Override
                public void onSeekTo(long pos) {
                    BackgroundRunner.run(() -> MusicService.this.seekTo(pos));
                }

                @Override
                public void onSkipToNext() {
                    BackgroundRunner.run(() -> MusicService.this.skipToNext(true));
                }

                @Override
                public void onSkipToPrevious() {
                    // Session previous passes forcePrevious false, unlike the notification's
                    // previous button.
                    BackgroundRunner.run(() -> MusicService.this.skipToPrevious(false));
                }

                @Override
                public void onStop() {
                    // Stop means pause, rewind to 0, and then a release that goes ahead only if
                    // nothing is still playing.
                    BackgroundRunner.run(() -> {
                        MusicService.this.pausePlayback();
                        MusicService.this.pausedByFocus = false;
                        MusicService.this.seekTo(0L);
                        MusicService.this.stopPlaybackAndRelease();
                    });
                }
            });

            // Lets the session receive both media buttons and transport controls.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        } catch (IllegalArgumentException ignored) {
            // The media session could not be created; continue without it.
        }
    }

    /**
     * Records the start id and posts the placeholder foreground notification for most start
     * reasons. It hands the intent to handleCommandIntent when storage permission is granted and
     * re-arms the idle shutdown.
     */
    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        serviceStartId = startId;

        // With no intent, only the placeholder notification is posted.
        if (intent == null) {
            refreshForegroundNotification();
        } else {
            String action = intent.getAction();
            String what = intent.getStringExtra("Sender");

            if (action == null) {
                refreshForegroundNotification();
            } else {
                // A shutdown alarm returns here, before firstStartPending is cleared, so it
                // neither posts a notification nor re-arms the shutdown.
                if (ACTION_SHUTDOWN.equals(action)) {
                    shutdownScheduled = false;
                    disposables.add(BackgroundRunner.run(() -> stopPlaybackAndRelease()));
                    return START_NOT_STICKY;
                }
                // Each of these branches posts the placeholder. An action that matches none of
                // them and whose Sender is empty or "Notification", as with the notification's own
                // buttons, skips it.
                if (REFRESH.equals(action)) {
                    refreshForegroundNotification();
                } else if (ACTION_LAUNCH_UI_CREATED.equals(action)) {
                    refreshForegroundNotification();
                } else if (intent.getBooleanExtra(EXTRA_FROM_MEDIA_BUTTON, false)) {
                    refreshForegroundNotification();
                } else if ("Bind".equals(action)) {
                    refreshForegroundNotification();
                } else if (!TextUtils.isEmpty(what) && !"Notification".equals(what)) {
                    refreshForegroundNotification();
                }
            }

            // Without storage permission the command itself is not run.
            if (AppStateUtils.hasStoragePermission(this)) {
                disposables.add(BackgroundRunner.run(() -> handleCommandIntent(intent)));
            }
        }

        // From here on refreshForegroundNotification posts notifications.
        firstStartPending = false;
        // Each start other than a shutdown request pushes the idle shutdown five minutes further
        // out.
        disposables.add(BackgroundRunner.run(() -> scheduleShutdown()));

        if (intent != null && intent.getBooleanExtra(EXTRA_FROM_MEDIA_BUTTON, false)) {
            MediaButtonIntentReceiver.completeIntent(intent);
        }

        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Scrobbles only when a session exists. The timestamp sent is now minus the track duration, in
     * seconds, which approximates when the track started. For a 180000 ms track ending at
     * 1000000000 ms, the value is (1000000000 − 180000) / 1000 = 999820.
     */
    void scrobbleTrack() {
        if (LastfmUserSession.getSession(this) != null) {
            Log.d("Scrobble", "to LastFM");
            LastfmClient.getInstance(this)
                    .scrobble(new ScrobbleQuery(getCurrentArtist(), getCurrentTitle(),
                            (System.currentTimeMillis() - getDuration()) / 1000L));
        }
    }

    /**
     * Tears down in order: Rx tasks and the foreground state first, then effects before the player
     * they are attached to, then timers, handlers, threads, focus, session, observer and
     * receivers. Everything except the wake-lock release and the super call sits in one try, so a
     * failure skips the rest of that block.
     */
    @Override
    public void onDestroy() {
        debugLog.log("Destroying service");
        try {
            disposables.clear();
            stopForeground(true);

            if (albumArtTarget != null) {
                Glide.clear(albumArtTarget);
            }
            if (player != null) {
                // Release effects
                if (equalizer != null) {
                    // The equalizer session is released while the player can still report its
                    // audio session id.
                    equalizer.releaseSession(getAudioSessionId());
                }

                player.release();
            }

            // force=true persists played_time one last time.
            updatePlayedTime(isPlaying, false, true);

            alarmManager.cancel(shutdownIntent);
            if (shutdownTask != null) {
                shutdownTask.dispose();
            }

            // Pending messages are dropped before the threads quit, so queued work does not reach
            // a destroyed service.
            handler.removeCallbacksAndMessages(null);
            dbHandler.removeCallbacksAndMessages(null);
            mainHandler.removeCallbacksAndMessages(null);

            // quitSafely, available from Jelly Bean MR2, lets messages that are already due
            // finish; older releases stop at once.
            if (PlatformUtils.isAtLeastJellyBeanMr2()) {
                handlerThread.quitSafely();
                dbThread.quitSafely();
            } else {
                handlerThread.quit();
                dbThread.quit();
            }

            if (audioManager != null) {
                audioManager.abandonAudioFocus(focusListener);
            }

            if (mediaSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSession.release();
            }

            if (mediaObserver != null) {
                getContentResolver().unregisterContentObserver(mediaObserver);
            }

            closeCursor();

            // Unregister the receivers
            try {
                // Unregistration has its own try, so a receiver that was never registered does not
                // skip the rest of the teardown.
                unregisterReceiver(commandReceiver);
                unregisterReceiver(screenReceiver);
                unregisterHeadsetReceiver();
                unregisterNoisyReceiver();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (mediaMountReceiver != null) {
                unregisterReceiver(mediaMountReceiver);
                mediaMountReceiver = null;
            }

            synchronized (clientsLock) {
                clients.clear();
            }

            if (equalizer != null) {
                equalizer.destroy();
            }

        } catch (Throwable t) {
            t.printStackTrace();
            AppLog.log(t);
        }

        // Outside the try so it runs even after a teardown failure. The lock is not reference
        // counted, so one release frees it.
        wakeLock.release();
        super.onDestroy();
    }

    /**
     * Drops the notification, abandons focus and deactivates the session, but only when nothing is
     * playing, paused by focus or waiting on TRACK_ENDED.
     */
    private void stopPlaybackAndRelease() {
        // Don't release service if something is still running
        if (isPlayingState()
                || pausedByFocus
                || handler.hasMessages(TRACK_ENDED)) {
            // Returning here leaves the service and its notification as they are.
            return;
        }

        debugLog.log("Nothing is playing anymore, releasing notification");
        clearNotification();
        audioManager.abandonAudioFocus(focusListener);
        if (mediaSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.setActive(false);
        }

        // A bound service keeps running without its notification. An unbound one saves its full
        // state on the single scheduler and then stops from the main thread, whether or not the
        // save succeeded.
        if (!isBound) {
            Disposable job = Completable.fromAction(() -> {
                saveState(true);
            }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> stopSelfWithNotification(), e -> {
                e.printStackTrace();
                stopSelfWithNotification();
            });
            disposables.add(job);
        }
    }

    /**
     * On Android O and later a placeholder notification is put in the foreground and then cleared
     * straight away. The service then stops itself for the latest start id.
     */
    private void stopSelfWithNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, MUSIC_PLAYER_NOTIFICATION_CHANNEL_ID);
            Intent launcher = new Intent(this, MainActivity.class);
            launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launcher.putExtra("Sender", "Notification");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launcher, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("")
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            Notification notification = notificationBuilder.build();
            startForeground(NOTIFICATION_ID, notification);
        }

        clearNotification();
        // stopSelf with an id does nothing if a newer start request has arrived since.
        stopSelf(serviceStartId);
    }

    /**
     * Maps a command intent onto the playback methods; both callers run it through
     * BackgroundRunner. "next" is tested first and handled in the final else branch, and every
     * other action goes through the chain inside the first branch.
     */
    private void handleCommandIntent(Intent intent) {

        String action = intent.getAction();
        // The "command" extra counts only for MUSIC_SERVICE_COMMAND; other actions are matched by
        // their name alone.
        String command = MUSIC_SERVICE_COMMAND.equals(action) ? intent.getStringExtra("command") : null;
        String sender = intent.getStringExtra("Sender");

        debugLog.log("handleCommandIntent: action = " + action + ", command = " + command + ", sender =" + sender);
        AppLog.log("handleCommandIntent: action = " + action + ", command = " + command + ", sender =" + sender);

        if (!"next".equals(command) && !ACTION_NEXT.equals(action)) {
            if ("previous".equals(command)
                    || ACTION_PREVIOUS.equals(action)
                    || ACTION_PREVIOUS_FORCE.equals(action)) {

                // Logs an analytics event labelled by the sending surface: notification, small
                // widget or standard widget. Other senders log nothing.
                if ("Notification".equals(sender)) {
                    Analytics.logEvent(this, "\u901a\u77e5\u680f\u64ad\u653e\u5668", "\u4e0a\u4e00\u66f2");
                } else if ("SmallWidget".equals(sender)) {
                    Analytics.logEvent(this, "\u5c0f\u63d2\u4ef6\u64ad\u653e\u5668", "\u4e0a\u4e00\u66f2");
                } else if ("StandardWidget".equals(sender)) {
                    Analytics.logEvent(this, "\u6807\u51c6\u5c0f\u63d2\u4ef6\u64ad\u653e\u5668", "\u4e0a\u4e00\u66f2");
                }

                // Passes true only for the forced previous action from the notification.
                skipToPrevious(ACTION_PREVIOUS_FORCE.equals(action));
            } else if ("togglepause".equals(command)
                    || ACTION_TOGGLE_PAUSE.equals(action)) {
                // The toggle decides by the current isPlaying flag and logs per sender as above.
                if (isPlayingState()) {

                    if ("Notification".equals(sender)) {
                        Analytics.logEvent(this, "\u901a\u77e5\u680f\u64ad\u653e\u5668", "\u6682\u505c");
                    } else if ("SmallWidget".equals(sender)) {
                        Analytics.logEvent(this, "\u5c0f\u63d2\u4ef6\u64ad\u653e\u5668", "\u6682\u505c");
                    } else if ("StandardWidget".equals(sender)) {
                        Analytics.logEvent(this, "\u6807\u51c6\u5c0f\u63d2\u4ef6\u64ad\u653e\u5668", "\u6682\u505c");
                    }

                    pausePlayback();
                    // A user pause clears the focus flag so that regaining focus will not restart
                    // playback.
                    pausedByFocus = false;
                } else {
                    if ("Notification".equals(sender)) {
                        Analytics.logEvent(this, "\u901a\u77e5\u680f\u64ad\u653e\u5668", "\u64ad\u653e");
                    } else if ("SmallWidget".equals(sender)) {
                        Analytics.logEvent(this, "\u5c0f\u63d2\u4ef6\u64ad\u653e\u5668", "\u64ad\u653e");
                    } else if ("StandardWidget".equals(sender)) {
                        Analytics.logEvent(this, "\u6807\u51c6\u5c0f\u63d2\u4ef6\u64ad\u653e\u5668", "\u64ad\u653e");
                    }

                    play();
                }
            } else if ("pause".equals(command)
                    || ACTION_PAUSE.equals(action)) {

                pausePlayback();
                pausedByFocus = false;
            } else if ("play".equals(command)) {

                play();
            } else if ("stop".equals(command)
                    || ACTION_STOP.equals(action)) {

                // Rewinds to the start before the release so that a later play begins at 0.
                pausePlayback();
                pausedByFocus = false;
                seekTo(0L);
                stopPlaybackAndRelease();
            } else if (ACTION_REPEAT.equals(action)) {

                toggleRepeat();
            } else if (ACTION_SHUFFLE.equals(action)) {
                toggleShuffle();
            } else if (ACTION_DELETE_NOTIFICATION.equals(action)) {
                // A swiped-away notification only resets its start time; playback continues.
                notificationStartTime = 0L;
            } else if (ACTION_CLOSE_NOTIFICATION.equals(action)) {
                if ("Notification".equals(sender)) {
                    Analytics.logEvent(this, "\u901a\u77e5\u680f\u64ad\u653e\u5668", "\u5173\u95ed");
                }

                // Close resets the start time, pauses, and releases the service if nothing keeps
                // it alive.
                notificationStartTime = 0L;
                pausePlayback();
                stopPlaybackAndRelease();
            } else if (REFRESH.equals(action)) {

                // Schedules a REFRESH broadcast to the UI.
                refreshFromClient();
            } else if (ACTION_LAUNCH_UI_CREATED.equals(action)) {
                // A recreated UI is sent the queue and the current track again.
                sendDelayedBroadcast(QUEUE_RELOADED);
                sendDelayedBroadcast(META_CHANGED);
            }
        } else {
            if ("Notification".equals(sender)) {
                Analytics.logEvent(this, "\u901a\u77e5\u680f\u64ad\u653e\u5668", "\u4e0b\u4e00\u66f2");
            } else if ("SmallWidget".equals(sender)) {
                Analytics.logEvent(this, "\u5c0f\u63d2\u4ef6\u64ad\u653e\u5668", "\u4e0b\u4e00\u66f2");
            } else if ("StandardWidget".equals(sender)) {
                Analytics.logEvent(this, "\u6807\u51c6\u5c0f\u63d2\u4ef6\u64ad\u653e\u5668", "\u4e0b\u4e00\u66f2");
            }

            // Next counts as a user skip, so repeat-one and the end of the queue do not hold
            // playback back.
            skipToNext(true);
        }
    }

    /**
     * On Android O and later, posts a bare placeholder through startForeground and then schedules
     * the real notification through UPDATE_NOTIFICATION. Below O nothing is posted here. Does
     * nothing while firstStartPending is set.
     */
    private void refreshForegroundNotification() {

        if (firstStartPending) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, MUSIC_PLAYER_NOTIFICATION_CHANNEL_ID);
            Intent launcher = new Intent(this, MainActivity.class);
            launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launcher.putExtra("Sender", "Notification");

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launcher, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("")
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            Notification notification = notificationBuilder.build();
            startForeground(NOTIFICATION_ID, notification);
            Log.e("MusicPlaybackService", "startForeground:Legacy notification");
            scheduleNotificationUpdate();
        }
    }

    /**
     * Posts to dbThread because buildNotification can block on album art. Skipped when no track is
     * loaded.
     */
    private void postForegroundNotification() {
        dbHandler.post(() -> {
            if (getCurrentSongInfo() != null) {
                startForeground(NOTIFICATION_ID,
                        buildNotification(NOTIFICATION_ID));
            }
        });
    }

    /**
     * At most one UPDATE_NOTIFICATION is pending, so calls within the 200 ms window fold into it.
     */
    private void scheduleNotificationUpdate() {
        if (!dbHandler.hasMessages(UPDATE_NOTIFICATION)) {
            Message message = Message.obtain(dbHandler, UPDATE_NOTIFICATION);
            dbHandler.sendMessageDelayed(message, BROADCAST_CHANGED_DELAY_TIME);
        }
    }

    /**
     * Chooses FOREGROUND while playing, or within five minutes of a stop while a notification is
     * still counted as shown, and NONE otherwise. It must run on a background thread because
     * building the notification may wait on artwork. Example: paused 2 minutes ago with
     * notificationStartTime set gives FOREGROUND; paused 6 minutes ago gives NONE and cancels the
     * notification.
     */
    private void updateNotificationMode() {
        ThreadGuard.checkBackgroundThread();
        int newMode;

        if (isPlayingState() || (isRecentlyStopped() && notificationStartTime != 0L)) {
            newMode = NOTIFY_MODE_FOREGROUND;
        } else {
            newMode = NOTIFY_MODE_NONE;
        }

        Log.e("MusicPlaybackService", "Notify mode:" + newMode + " old:" + notifyMode);

        if (notifyMode != newMode) {
            if (notifyMode == NOTIFY_MODE_FOREGROUND) {
                // Leaving the foreground removes the notification when the new mode is NONE;
                // before Nougat, BACKGROUND removes it too.
                if (PlatformUtils.isAtLeastNougat()) {
                    stopForeground(newMode == NOTIFY_MODE_NONE);
                } else {
                    stopForeground(newMode == NOTIFY_MODE_NONE
                            || newMode == NOTIFY_MODE_BACKGROUND);
                }
            }
        }

        // NONE also cancels by id and zeroes the start time, so the next notification gets a new
        // when time.
        if (newMode == NOTIFY_MODE_NONE) {
            notificationManager.cancel(NOTIFICATION_ID);
            notificationStartTime = 0L;
            stopForeground(true);
        }

        // buildNotification may throw. notifyMode then keeps its old value, and the next update
        // attempts the same transition again.
        try {
            if (newMode != NOTIFY_MODE_NONE) {
                Notification notification = buildNotification(NOTIFICATION_ID);

                if (newMode == NOTIFY_MODE_FOREGROUND) {
                    startForeground(NOTIFICATION_ID, notification);
                } else if (newMode == NOTIFY_MODE_BACKGROUND) {
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            }

            notifyMode = newMode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the notification in both its foreground and its plain posted form.
     */
    private void clearNotification() {
        stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
        // Reset the notification mode so it will be re-added to the foreground later
        notificationStartTime = 0L;
        // NONE makes the next updateNotificationMode enter the foreground again.
        notifyMode = NOTIFY_MODE_NONE;
    }

    /**
     * Without storage permission the card id is 0.
     */
    private int queryCardId() {
        if (AppStateUtils.hasStoragePermission(this)) {
            return queryFsId();
        }
        return 0;
    }

    /**
     * Reads the first column of the first row of the media provider's fs_id URI. Returns 0 when
     * there is no cursor, no row, or the query throws.
     */
    private int queryFsId() {
        ContentResolver resolver = getContentResolver();
        int fsId = 0;
        try {
            Cursor c = resolver.query(Uri.parse("content://media/external/fs_id"), null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    fsId = c.getInt(0);
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fsId;
    }

    /**
     * Called after a media eject. Stops and clears playback, then tells the UI that the queue and
     * track changed.
     */
    public void onPathChanged(String path) {
        stopPlayback(true);
        sendDelayedBroadcast(QUEUE_CHANGED);
        sendDelayedBroadcast(META_CHANGED);
    }

    /**
     * Follows storage ejects and mounts, stopping saves while the card is gone and reloading the
     * queue when it returns.
     */
    public void registerMediaMountReceiver() {
        if (mediaMountReceiver == null) {

            // Register mount and unmount receiver
            mediaMountReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {

                    String action = intent.getAction();

                    // Storage is marked unavailable once the save has run. saveState writes
                    // nothing while storage is unavailable.
                    if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                        // Saves first and only then marks storage unavailable, so this last save
                        // still goes through and later ones are skipped.
                        BackgroundRunner.run(() -> {
                            MusicService.this.saveState(true);
                            MusicService.this.storageAvailable = false;
                        });
                        // Runs immediately on the receiver thread, possibly before the save above
                        // has run.
                        MusicService.this.onPathChanged(intent.getData().getPath());
                    } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        // A mount is counted, the card id is reread, a fresh restore retry is
                        // allowed and the queue is reloaded.
                        MusicService.this.mountCount++;
                        MusicService.this.cardId = MusicService.this.queryCardId();
                        MusicService.this.restoreRequested = false;
                        MusicService.this.restoreIfStorageReady();
                        MusicService.this.storageAvailable = true;
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            // These media broadcasts carry the mount point as a file URI, and an IntentFilter with
            // no data scheme does not match intents that carry data.
            iFilter.addDataScheme("file");
            registerReceiver(mediaMountReceiver, iFilter);
        }
    }

    /**
     * Each call replaces both the alarm and the Rx timer, so the shutdown lands five minutes after
     * the latest call. The alarm uses the elapsed-realtime clock, wakes the device, and arrives as
     * ACTION_SHUTDOWN in onStartCommand.
     */
    private void scheduleShutdown() {

        debugLog.log("Scheduling shutdown in " + MAX_IDLE_TIME + " ms");
        // set with the same PendingIntent replaces any earlier alarm.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + MAX_IDLE_TIME, shutdownIntent);

        // Need to cancel the scheduled observable on playback
        if (shutdownTask != null && !shutdownTask.isDisposed()) {
            shutdownTask.dispose();
        }

        shutdownTask = Completable.timer(MAX_IDLE_TIME, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // When the timer fires, the release runs in the background and cancelShutdown
                    // cancels the alarm, so the shutdown happens once.
                    disposables.add(BackgroundRunner.run(() -> {
                        debugLog.log("Close service due to idle about 5 minutes");
                        stopPlaybackAndRelease();
                    }));
                    cancelShutdown();
                }, e -> e.printStackTrace());

        shutdownScheduled = true;
    }

    /**
     * Does nothing unless a shutdown is recorded as scheduled.
     */
    private void cancelShutdown() {
        debugLog.log("Cancelling delayed shutdown, scheduled = " + shutdownScheduled);
        if (shutdownScheduled) {
            if (alarmManager != null) {
                alarmManager.cancel(shutdownIntent);
            }
            if (shutdownTask != null) {
                shutdownTask.dispose();
                shutdownTask = null;
            }
            shutdownScheduled = false;
        }
    }

    /**
     * Resets the player if it was prepared and forgets the current path. With cleanUp, the service
     * is marked stopped without a PLAYSTATE_CHANGED broadcast and every client is told to quit.
     */
    private synchronized void stopPlayback(boolean cleanUp) {

        TimingLogger tl = new TimingLogger("TEST", "stop " + cleanUp);

        if (player.isInitialized()) {
            player.stop();
        }
        tl.addSplit("player stop");

        currentPath = null;

        closeCursor();
        tl.addSplit("closeCursor");

        if (cleanUp) {
            // needNotify false, so no broadcast is sent from here.
            setPlaying(false, false);
            sendToClients(Message.obtain(null, QUIT_METHOD_CODE));
        }

        tl.addSplit("end");
        tl.dumpToLog();
    }

    /**
     * Removes entries first through last inclusive and returns how many were removed, or 0 when
     * last < first. position, playHistory and badTrackIndexes are kept pointing at the same
     * tracks. When the current track is removed, a replacement is opened and resumed if playback
     * was running. Callers send QUEUE_CHANGED themselves.
     */
    private int removeQueueRange(int first, int last) {

        synchronized (this) {
            // A negative first is raised to 0; otherwise a last past the end is lowered to the
            // last index.
            if (last < first) {
                return 0;
            } else if (first < 0) {
                first = 0;
            } else if (last >= playlist.size()) {
                last = playlist.size() - 1;
            }

            boolean gotoNewTrack = false;

            // Example with 10 entries and 2..4 removed: a current position of 3 becomes 2 and a
            // new track is opened, while a position of 6 becomes 3.
            if (first <= position && position <= last) {
                position = first;
                gotoNewTrack = true;
            } else if (position > last) {
                // The current track is after the removed range
                position -= last - first + 1;
            }

            // The count is taken after clamping.
            int numToRemove = last - first + 1;

            // Removing the whole queue resets position, the next index and both index lists.
            if (first == 0 && last == playlist.size() - 1) {
                position = -1;
                nextPosition = -1;
                playlist.clear();
                playHistory.clear();
                badTrackIndexes.clear();
            } else {
                // Remove items in playlist.
                for (int i = 0; i < numToRemove; i++) {
                    // Removing at first repeatedly works because each removal shifts the remaining
                    // entries down.
                    playlist.remove(first);
                }

                // History and bad-track indexes inside the range are dropped, and those after it
                // shift down by the removed count. With 2..4 removed, 6 becomes 3.
                for (LinkedList<Integer> indexes : java.util.Arrays.asList(playHistory, badTrackIndexes)) {
                    ListIterator<Integer> positionIterator = indexes.listIterator();

                    while (positionIterator.hasNext()) {
                        int pos = positionIterator.next();
                        if (pos >= first && pos <= last) {
                            positionIterator.remove();
                        } else if (pos > last) {
                            positionIterator.set(pos - numToRemove);
                        }
                    }
                }
            }

            // If the queue is now empty, playback stops and clients are told to quit; otherwise a
            // new current track is chosen.
            if (gotoNewTrack) {
                // If all songs has been removed.
                if (playlist.size() == 0) {
                    stopPlayback(true);
                    position = -1;
                    closeCursor();
                } else {
                    // With shuffle on, the replacement is a forced shuffle pick. Otherwise the
                    // track that slid into the removed range plays, wrapping to 0 when the range
                    // ran to the end.
                    if (shuffleMode != SHUFFLE_NONE) {
                        position = getNextPosition(true);
                    } else if (position >= playlist.size()) {
                        position = 0;
                    }
                    // The play state is read before stopPlayback so that a playing queue keeps
                    // playing on the replacement.
                    boolean wasPlaying = isPlayingState();

                    stopPlayback(false);

                    openCurrentSong();

                    if (wasPlaying) {
                        play();
                    }
                }
                sendDelayedBroadcast(META_CHANGED);
            }
            return numToRemove;
        }

    }

    /**
     * Inserts tracks at a queue index. A negative position clears the queue and inserts at 0, and
     * Integer.MAX_VALUE appends. An id already in the queue is matched by PlaybackEntry equality
     * and is either moved to the insertion point or left where it is. The current position changes
     * only to stay on the same track, and nothing is broadcast unless the queue ends up empty.
     */
    private void addToQueue(long[] list, int position, long sourceId, PlaySource sourceType) {
        int addSize = list.length;
        // Read before the clamp below, which turns MAX_VALUE into the current size.
        boolean appending = position == Integer.MAX_VALUE;

        // The cleared queue's current position is left for the caller to set.
        if (position < 0) {
            playlist.clear();
            position = 0;
        }

        playlist.ensureCapacity(playlist.size() + addSize);

        if (position > playlist.size()) {
            position = playlist.size();
        }

        ArrayList<PlaybackEntry> newItemList = new ArrayList<>(addSize);

        for (int i = 0; i < list.length; i++) {
            PlaybackEntry item = new PlaybackEntry(list[i], sourceId, sourceType, i);
            int dedupIndex = playlist.indexOf(item);
            if (dedupIndex >= 0) {

                // When inserting mid-queue, the old copy is removed and the entry goes to the
                // insertion point, with both the insertion index and the current position kept on
                // their tracks. Example: queue A B C D, current C at 2, inserting B at 3: B is
                // removed from 1, the insertion index becomes 2 and current becomes 1, giving A C
                // B D.
                if (!appending) {
                    playlist.remove(dedupIndex);
                    // Removing an item before the insertion point shifts the insertion point
                    // and possibly the current track
                    if (dedupIndex < position) {
                        position--;
                        if (dedupIndex < this.position) {
                            this.position--;
                        }
                    }

                    newItemList.add(item);
                } else {
                    // When appending, an existing copy is moved to the end only if it lies before
                    // the current track; a copy at or after the current track stays put and is not
                    // added again.
                    if (dedupIndex < this.position) {
                        // The track is moved from before the current track to the end
                        this.position--;

                        playlist.remove(dedupIndex);
                        position--;
                        newItemList.add(item);
                    }
                }
            } else {
                newItemList.add(item);
            }
        }

        // New entries go in as one block, in the order given.
        playlist.addAll(position, newItemList);

        // An empty result clears the loaded track and tells the UI.
        if (playlist.size() == 0) {
            closeCursor();
            sendDelayedBroadcast(META_CHANGED);
        }
    }

    /**
     * Reloads currentSong from the track table by its own id, so edited tags show up.
     */
    private void updateCurrentSong() {
        updateCursorById(getCurrentId());
    }

    /**
     * The id is concatenated into the selection string rather than bound as an argument.
     */
    private void updateCursorById(long id) {
        updateCursorByWhere("_id=" + id, null);
    }

    /**
     * Loads the first matching row into currentSong while holding the service lock. No matching
     * row sets currentSong to null; a query that throws leaves the previous song in place. A song
     * without cover_url gets its album's album_art as cover.
     */
    private void updateCursor(Uri uri, String selection,
                              String[] selectionArgs) {
        TimingLogger tl = new TimingLogger("TEST", "updateCursor");
        synchronized (this) {
            closeCursor();
            Cursor c = null;
            try {
                try {
                    c = queryFirstRow(uri, SONG_PROJECTION, selection, selectionArgs);

                    loadSongFromCursor(c);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                tl.addSplit("updateCursor");

                // The album table is consulted only when cover_url is empty.
                if (currentSong != null && TextUtils.isEmpty(currentSong.coverUrl)) {
                    fetchAlbumArt();
                }

                tl.addSplit("fetch album cover");
                tl.dumpToLog();
            } catch (Throwable t) {
                t.printStackTrace();
                Crashlytics.logException(t);
            }
        }
    }

    /**
     * Copies the album_art of currentSong's album into coverUrl when present; any error leaves
     * coverUrl as it was.
     */
    private void fetchAlbumArt() {
        Cursor c = null;
        try {
            c = getContentResolver().query(MusicContract.Albums.contentUri,
                    new String[]{"album_art"},
                    "_id=?", new String[]{"" + currentSong.albumId}, null);
            if (c != null && c.moveToNext()) {
                String art = c.getString(c.getColumnIndexOrThrow("album_art"));
                if (!TextUtils.isEmpty(art)) {
                    currentSong.coverUrl = art;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private void updateCursorByWhere(String whereClause, String[] whereArgs) {
        updateCursor(MusicContract.Tracks.contentUri, whereClause, whereArgs);
    }

    private void updateCursorByUri(Uri uri) {
        updateCursor(uri, null, null);
    }

    /**
     * Expects the cursor on a row with the SONG_PROJECTION columns; a null cursor clears
     * currentSong.
     */
    private void loadSongFromCursor(Cursor cursor) {
        if (cursor == null) {
            currentSong = null;
        } else {
            long trackId = cursor.getLong(cursor.getColumnIndex("_id"));
            long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
            long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
            String album = cursor.getString(cursor.getColumnIndex("album"));
            String artist = cursor.getString(cursor.getColumnIndex("artist"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            String coverUrl = cursor.getString(cursor.getColumnIndexOrThrow("cover_url"));
            int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));

            currentSong = new Song(trackId, albumId, artistId, title, artist, album, duration, 0, 0, path);
            currentSong.coverUrl = coverUrl;
        }
    }

    /**
     * Returns a cursor positioned on the first row, or null when the query yields none; the caller
     * closes it.
     */
    private Cursor queryFirstRow(Uri uri, String[] projection, String selection, String[] args) {
        Cursor c = getContentResolver().query(uri, projection, selection, args, null);
        if (c == null) {
            return null;
        }
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        return c;
    }

    private synchronized void closeCursor() {

    }

    private void openCurrentSong() {
        openCurrentAndMaybeNext(true);
    }

    /**
     * Opens the track at position, loading its metadata and preparing the player. When a file
     * fails, it walks to other tracks in skipForward's direction, up to 30 tries, and marks
     * missing files as bad. On failure it schedules shutdown and reports stopped; on success with
     * openNext it schedules the chained next track. META_CHANGED goes out only when this call
     * brings the player from unprepared to prepared.
     */
    private void openCurrentAndMaybeNext(boolean openNext) {
        TimingLogger tl = new TimingLogger("TEST", "handleOpenCurrentAndMaybeNext " + openNext);
        synchronized (this) {
            closeCursor();
            // With an empty queue or a position outside it, the method returns without touching
            // the player.
            if (playlist.size() == 0 || position < 0 || position >= playlist.size()) {
                tl.dumpToLog();
                return;
            }

            // True when the player was not initialized on entry. META_CHANGED below is sent only
            // when this open takes the player from uninitialized to initialized.
            boolean wasUninitialized = !player.isInitialized();

            // The old track is stopped before the new one is loaded.
            stopPlayback(false);
            tl.addSplit("stop");

            updateCursorById(playlist.get(position).id);

            tl.addSplit("updateCursor");

            boolean failed;
            while (true) {
                if (currentSong != null && openFile(currentSong.path)) {
                    failed = false;
                    break;
                }
                closeCursor();

                // The check uses the count from before the increment, so tries are numbered 0
                // through 29. A one-track queue goes straight to the failure branch.
                if (retryCount++ < 30 && playlist.size() > 1) {
                    // A missing file does not count as a retry the first time it is met
                    if (currentSong != null && !new File(currentSong.path).exists()) {
                        // A file that no longer exists is taken back out of the retry count once. It
                        // is recorded in badTrackIndexes, which shuffle treats as never pickable.
                        if (!badTrackIndexes.contains(position)) {
                            retryCount--;
                            badTrackIndexes.add(position);
                        }
                    }
                    Log.d("MusicPlaybackService", "Open file error, try next:" + (skipForward ? "forward" : "backward"));
                    int pos;
                    // skipForward picks the direction; going back pops playHistory in normal
                    // shuffle.
                    if (skipForward) {
                        pos = getNextPosition(false);
                    } else {
                        pos = getPreviousIndex(true);
                    }

                    // A negative candidate, such as the end of the queue or an empty history, ends
                    // the loop as a failure.
                    if (pos >= 0) {
                        position = pos;
                        stopPlayback(false);
                        position = pos;
                        // Loads the candidate's metadata for the next pass of the loop.
                        updateCursorById(playlist.get(position).id);
                        continue;
                    }
                } else {
                    // Resets the counter so the next open starts with its full budget.
                    retryCount = 0;
                    debugLog.log("try to open file times out of max, the player will stop");
                    Analytics.logEvent(this, "\u64ad\u653e\u6682\u505c", "\u5c1d\u8bd5\u8d85\u8fc710\u6b21");

                    Log.w("MusicPlaybackService", "Failed to open file for playback");
                }
                failed = true;
                break;
            }
            // Later failures walk forward unless skipToPrevious clears this again.
            skipForward = true;
            tl.addSplit("openFile");

            if (failed) {
                // A failed open schedules shutdown, and if isPlaying was set it is cleared
                // directly and announced.
                scheduleShutdown();
                if (isPlaying) {
                    isPlaying = false;
                    sendDelayedBroadcast(PLAYSTATE_CHANGED);
                }
            } else if (openNext) {
                // The next track is scheduled only after a successful open.
                queueNextTrack();
            }

            if (wasUninitialized && player.isInitialized()) {
                sendDelayedBroadcast(META_CHANGED);
            }

        }
        tl.addSplit("end");
        tl.dumpToLog();
    }

    /**
     * Tells the UI that a track could not be played.
     */
    private void broadcastTrackError(String path) {
        Intent i = new Intent(UI_TRACK_ERROR);
        i.putExtra("trackname", path);
        sendBroadcast(i);
    }

    /**
     * Picks the queue index to play after the current one, or -1 to stop. force marks a user skip:
     * it ignores repeat-one and wraps from the end of the queue even with repeat off. Normal
     * shuffle chooses at random among the least-played tracks, auto shuffle tops up the queue and
     * steps forward, and otherwise the queue plays in order.
     */
    private int getNextPosition(boolean force) {
        if (playlist != null && !playlist.isEmpty()) {
            // Repeat-one replays the current index, or starts at 0 when none is set.
            if (!force && repeatMode == REPEAT_CURRENT) {
                if (position < 0) {
                    return 0;
                }
                return position;
            } else if (shuffleMode == SHUFFLE_NORMAL) {
                // Pick random next track from the not-yet-played ones
                int numTracks = playlist.size();

                // Each track gets a weight: one per appearance in playHistory, two more for the
                // current track, and MAX_VALUE for bad tracks. Example: 4 tracks, history [0, 1]
                // and current 2 give [1, 1, 2, 0], so track 3 is the only candidate.
                int[] trackNumTimesPlayed = new int[numTracks];

                for (int i = 0; i < numTracks; i++) {
                    trackNumTimesPlayed[i] = 0;
                }

                int numHistory = playHistory.size();

                for (int i = 0; i < numHistory; i++) {
                    int idx = playHistory.get(i);
                    if (idx >= 0 && idx < numTracks) {
                        trackNumTimesPlayed[idx]++;
                    }
                }

                // Add the current track - want to be sure not to shuffle back to this within x plays
                if (position >= 0 && position < numTracks) {
                    // The extra two keeps the current track out of the candidates until every
                    // other track's weight is at least as high.
                    trackNumTimesPlayed[position] += 2;
                }

                // Remove bad tracks from list.
                for (int i = 0, size = badTrackIndexes.size(); i < size; ++i) {
                    int index = badTrackIndexes.get(i);
                    if (index >= 0 && index < numTracks) {
                        // MAX_VALUE makes a bad track lose against any track with a real count.
                        trackNumTimesPlayed[index] = Integer.MAX_VALUE;
                    }
                }

                // Find the minimum play count
                int numMinPlays = Integer.MAX_VALUE;
                // Finds the lowest weight and how many tracks share it. If track 3 in the example
                // were bad, the weights would be [1, 1, 2, MAX_VALUE], the minimum 1, and two
                // tracks would share it.
                int numTracksWithMinPlays = 0;

                for (int i = 0; i < trackNumTimesPlayed.length; i++) {
                    if (trackNumTimesPlayed[i] < numMinPlays) {
                        numMinPlays = trackNumTimesPlayed[i];
                        numTracksWithMinPlays = 1;
                    } else if (trackNumTimesPlayed[i] == numMinPlays) {
                        numTracksWithMinPlays++;
                    }
                }

                // When every track ties on a non-zero weight, shuffle has been through the whole
                // queue; without repeat-all or force it stops.
                if (numMinPlays > 0 && numTracksWithMinPlays == numTracks
                        && repeatMode != REPEAT_ALL && !force) {
                    // all tracks have been played before. Stop
                    return -1;
                }

                // Pick a random track from the minimum list
                int skip = shuffler.next(numTracksWithMinPlays);

                // shuffler.next(n) returns 0..n-1, and the loop returns the skip-th track holding
                // the minimum weight. In the example, 0 picks track 0 and 1 picks track 1.
                for (int i = 0; i < trackNumTimesPlayed.length; i++) {
                    if (trackNumTimesPlayed[i] == numMinPlays) {
                        if (skip == 0) {
                            return i;
                        } else {
                            skip--;
                        }
                    }
                }

                return -1;
            } else if (shuffleMode == SHUFFLE_AUTO) {
                // Auto shuffle first tops up the queue, then plays the next entry in order.
                fillAutoShuffle();
                return position + 1;
            } else {
                // At the last entry, repeat-off stops unless forced, and repeat-all or force wraps
                // to 0.
                if (position >= playlist.size() - 1) {
                    // we're at the end of the list
                    if (repeatMode == REPEAT_NONE && !force) {
                        // all done
                        return -1;
                    } else if (repeatMode == REPEAT_ALL || force) {
                        return 0;
                    }
                } else {
                    return position + 1;
                }
            }
        }
        // Also the result for an empty queue.
        return -1;
    }

    /**
     * Schedules preparation of the natural successor, not a forced pick.
     */
    private void queueNextTrack() {
        scheduleNextTrackSet(getNextPosition(false));
    }

    /**
     * Records the next index at once but queues at most one SET_NEXT_TRACK; a pending message uses
     * whatever nextPosition holds when it fires. Example: on a 200000 ms track at 197000 ms, 3000
     * ms remain, under 5000, so the message is sent with no delay.
     */
    private synchronized void scheduleNextTrackSet(int nextPos) {
        nextPosition = nextPos;

        if (!dbHandler.hasMessages(SET_NEXT_TRACK)) {
            Message message = Message.obtain(dbHandler, SET_NEXT_TRACK);
            long delayTime = NEXT_TRACK_SET_DELAY;
            if (player.isInitialized() && NEXT_TRACK_SET_DELAY > (player.duration() - player.position())) {
                // Close to the end of the current track: prepare the next one immediately
                delayTime = 0L;
            }
            dbHandler.sendMessageDelayed(message, delayTime);
        }
    }

    /**
     * Prepares the chained player for nextPosition. An index outside the queue clears any chained
     * player, so nothing follows the current track.
     */
    private void setNextTrack() {
        synchronized (this) {
            debugLog.log("setNextTrack: next play position = " + nextPosition);

            if (nextPosition >= 0 && playlist != null && nextPosition < playlist.size()) {
                long id = playlist.get(nextPosition).id;

                // The next file is resolved from the app's track table by the queue id. An invalid
                // nextPosition clears the chained player.
                Cursor c = queryFirstRow(MusicContract.Tracks.contentUri, new String[]{"_data"}, "_id=?", new String[]{"" + id});
                // queryFirstRow has already positioned the cursor, so column 0 is the path; no row
                // passes null and clears the chain.
                String path = c != null ? c.getString(0) : null;
                if (c != null) {
                    c.close();
                }
                player.openNext(path);
            } else {
                player.openNext(null);
            }
        }
    }

    /**
     * Loads every track id into allSongIds. Returns false, leaving allSongIds unchanged, when the
     * table is empty, the query returns null or it throws a RuntimeException.
     */
    private boolean loadAllSongIds() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MusicContract.Tracks.contentUri, new String[]{MediaStore.Audio.AudioColumns._ID},
                    null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                int listSize = cursor.getCount();
                long[] list = new long[listSize];
                for (int i = 0; i < listSize; i++) {
                    cursor.moveToNext();
                    list[i] = cursor.getLong(0);
                }

                allSongIds = list;

                return true;
            }
        } catch (RuntimeException ex) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Keeps the auto-shuffle queue as a sliding window: older entries are trimmed to eight before
     * the current one, and random library tracks are appended until the current entry and six
     * after it exist. Example: position 12 trims entries 0..3 and moves position to 8; with 10
     * entries left, 7 − (10 − 8) = 5 tracks are added. With an empty queue and position -1, six
     * tracks are added.
     */
    private void fillAutoShuffle() {
        boolean listChanged = false;
        if (position > 10) {
            removeQueueRangeCount(0, position - 9);
            listChanged = true;
        }
        int toAdd = 7 - (playlist.size() - (position < 0 ? -1 : position));
        for (int i = 0; i < toAdd; i++) {
            int lookback = playHistory.size();
            int idx;
            while (true) {
                // A random index is rejected when it appears among the newest lookback history
                // entries, and each rejection halves the window until 0, when any index is
                // accepted. With 8 history entries the windows are 8, 4, 2, 1 and 0. allSongIds
                // must hold at least one id.
                idx = shuffler.next(allSongIds.length);
                if (!isRecentlyPlayed(idx, lookback)) {
                    break;
                }
                // Shrink the look back window until an unplayed track is found
                lookback /= 2;
            }
            // Here playHistory records allSongIds indexes, capped at MAX_HISTORY_SIZE.
            playHistory.add(idx);
            if (playHistory.size() > MAX_HISTORY_SIZE) {
                playHistory.remove(0);
            }
            // Entries get source id -1 and PlaySource.NA, as openFile's single entry does.
            playlist.add(new PlaybackEntry(allSongIds[idx], -1L, PlaySource.NA, -1));
            listChanged = true;
        }
        // Broadcasts only if something was trimmed or added.
        if (listChanged) {
            sendDelayedBroadcast(QUEUE_CHANGED);
        }
    }

    /**
     * True when idx is among the newest lookbacksize entries of playHistory. The window is cut to
     * the history length, and 0 means nothing counts as recent.
     */
    private boolean isRecentlyPlayed(int idx, int lookbacksize) {
        if (lookbacksize == 0) {
            return false;
        }

        final int histsize = playHistory.size();

        if (histsize < lookbacksize) {
            lookbacksize = histsize;
        }

        final int maxidx = histsize - 1;

        for (int i = 0; i < lookbacksize; i++) {

            if (playHistory.get(maxidx - i) == idx) {
                return true;
            }
        }

        return false;
    }

    /**
     * Debounces per action: a call made while the same action is pending is dropped, so the UI
     * gets one broadcast 200 ms after the first call, not after the last.
     */
    private void sendDelayedBroadcast(String intent) {
        if (!dbHandler.hasMessages(BROADCAST_CHANGED_DELAY, intent)) {
            Message message = Message.obtain(dbHandler, BROADCAST_CHANGED_DELAY, intent);
            dbHandler.sendMessageDelayed(message, BROADCAST_CHANGED_DELAY_TIME);
        }
    }

    /**
     * Handles one debounced change on dbThread. It updates the media session, sends two package
     * broadcasts with the current track's details, records a new track in the stores, saves state
     * and, for play-state changes, refreshes the notification. Position changes stop after the
     * media session step.
     */
    private void notifyChange(String playstatechanged) {

        ThreadGuard.checkBackgroundThread();
        synchronized (this) {
            if (player == null) {
                return;
            }
            TimingLogger tl = new TimingLogger("TEST", "threadNotifyChange " + playstatechanged);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scheduleMediaSessionUpdate(playstatechanged);
            }

            tl.addSplit("updateMediaSession");

            if (playstatechanged.equals(PLAYBACK_POSITION_CHANGED)) {
                tl.addSplit("POSITION_CHANGED");
                tl.dumpToLog();
                return;
            }

            Intent broadcast = new Intent(playstatechanged);
            broadcast.setPackage(getPackageName());
            broadcast.putExtra("id", getCurrentId());
            broadcast.putExtra("artist", getCurrentArtist());
            broadcast.putExtra("album", getCurrentAlbum());
            broadcast.putExtra("albumid", getCurrentAlbumId());
            broadcast.putExtra("track", getCurrentTitle());
            broadcast.putExtra("playing", isPlayingState());
            broadcast.putExtra("path", getCurrentPath());

            // The first copy also carries the whole Song parcelable under "song".
            Intent broadcast1 = new Intent(broadcast);
            Bundle bundle = new Bundle();
            bundle.putParcelable("song", getCurrentSongInfo());
            broadcast1.putExtras(bundle);
            tl.addSplit("makeStickyBroadcast 1");
            sendBroadcast(broadcast1);
            tl.addSplit("sendStickyBroadcast 1");

            Intent broadcast2 = new Intent(broadcast);
            // The second copy swaps the action prefix, so
            // "musicplayer.musicapps.music.mp3player.metachanged" becomes
            // "com.android.music.metachanged". Both copies keep the package set above, so only
            // this app receives them.
            broadcast2.setAction(playstatechanged.replace("musicplayer.musicapps.music.mp3player", "com.android.music"));
            tl.addSplit("makeStickyBroadcast 2");
            sendBroadcast(broadcast2);
            tl.addSplit("sendStickyBroadcast 2");

            if (playstatechanged.equals(META_CHANGED)) {
                try {
                    // A new track is recorded in the recent-play and statistics stores; a failure
                    // there does not stop the rest.
                    recentPlayStore.update(this, getCurrentId());
                    statsUpdater.update(this, getCurrentId());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            if (playstatechanged.equals(QUEUE_CHANGED)) {
                // A queue change saves the whole queue and then, while playing, re-prepares the
                // chained track. In a shuffle mode the already chosen nextPosition is kept if it
                // is still inside the queue; otherwise the successor is recomputed.
                BackgroundRunner.run(() -> {
                    saveState(true);
                    if (isPlayingState()) {
                        if (nextPosition >= 0 && nextPosition < playlist.size() && getShuffleMode() != SHUFFLE_NONE) {
                            scheduleNextTrackSet(nextPosition);
                        } else {
                            queueNextTrack();
                        }
                    }
                });
            } else {
                // Other changes save only position, seek and modes.
                BackgroundRunner.run(() -> saveState(false));
            }
            tl.addSplit(playstatechanged);
            if (playstatechanged.equals(PLAYSTATE_CHANGED)) {
                // Only play-state changes refresh the notification here; other callers schedule it
                // themselves.
                scheduleNotificationUpdate();
            }

            tl.addSplit("updateNotification");
            tl.dumpToLog();
        }
    }

    /**
     * Unlike sendDelayedBroadcast, this restarts the 200 ms wait on every call, so a burst of one
     * action produces a single update after the last call.
     */
    private void scheduleMediaSessionUpdate(String playstatechanged) {
        // One NOTIFY_MEDIA_SESSION per action is pending at a time, so a PLAYSTATE_CHANGED right
        // after a META_CHANGED does not drop the metadata update.
        if (dbHandler.hasMessages(NOTIFY_MEDIA_SESSION, playstatechanged)) {
            // Rapid changes are merged: drop the pending update
            dbHandler.removeMessages(NOTIFY_MEDIA_SESSION, playstatechanged);
        }

        Message message = Message.obtain(dbHandler, NOTIFY_MEDIA_SESSION, playstatechanged);
        dbHandler.sendMessageDelayed(message, BROADCAST_CHANGED_DELAY_TIME);
    }

    /**
     * Applies a change to the media session on dbThread. Play-state and position changes set the
     * playback state; metadata and queue changes set metadata, with artwork fetched synchronously,
     * and then the state. Nothing happens without a session or a loaded song.
     */
    private void updateMediaSessionState(String playstatechanged) {
        ThreadGuard.checkBackgroundThread();
        if (mediaSession == null) {
            return;
        }

        if (currentSong == null) {
            return;
        }

        // Set media session state
        if (playstatechanged.equals(PLAYSTATE_CHANGED) || playstatechanged.equals(PLAYBACK_POSITION_CHANGED)) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                synchronized (this) {
                    // The session sees only playing or paused, with the position read from the
                    // player at this moment.
                    int playState = isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                    mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                            .setState(playState, getPlaybackPosition(), 1.0f)
                            .setActions(PlaybackStateCompat.ACTION_PLAY
                                    | PlaybackStateCompat.ACTION_PAUSE
                                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                    | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                            .build());
                }
            }
        } else if (playstatechanged.equals(META_CHANGED) || playstatechanged.equals(QUEUE_CHANGED)) {
            // Artwork is loaded at 150 dp square and blocks this thread; any failure leaves no
            // bitmap.
            Bitmap bitmap = null;
            try {
                int px = DisplayUtils.dpToPx(this, 150.0F);
                bitmap = Glide.with(getApplicationContext())
                        .load(currentSong.coverUrl).asBitmap()
                        .into(px, px)
                        .get();
            } catch (Exception ignored) {
            }

            if (bitmap != null) {
                Bitmap.Config config = bitmap.getConfig();
                if (config == null) {
                    config = Bitmap.Config.ARGB_8888;
                }

                // An immutable copy is stored, using ARGB_8888 when the source bitmap reports no
                // config.
                bitmap = bitmap.copy(config, false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                synchronized (this) {
                    int playState = isPlaying ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

                    String title = getCurrentTitle();
                    String artist = getCurrentArtist();

                    // The track number is position + 1, so the first entry reports 1, and
                    // getCurrentGenre runs a synchronous provider query while the lock is held.
                    mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist)
                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getCurrentAlbum())
                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getDuration())
                            .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, getPosition() + 1)
                            .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, getQueueSize())
                            .putString(MediaMetadataCompat.METADATA_KEY_GENRE, getCurrentGenre())
                            .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, currentSong.coverUrl != null ? currentSong.coverUrl : "")
                            .build());

                    mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                            .setState(playState, getPlaybackPosition(), 1.0f)
                            .setActions(PlaybackStateCompat.ACTION_PLAY
                                    | PlaybackStateCompat.ACTION_PAUSE
                                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                    | PlaybackStateCompat.ACTION_PLAY_PAUSE)
                            .build());
                }
            }
        }
    }

    /**
     * Below Lollipop the vector is drawn into an ARGB_8888 bitmap at its intrinsic size and set as
     * a bitmap, because those releases cannot load vector drawables by resource id into
     * RemoteViews.
     */
    private void setIconResource(Context context, RemoteViews remoteViews, int viewId, int drawableResource) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            remoteViews.setImageViewResource(viewId, drawableResource);
        } else {
            Drawable drawable = VectorDrawableCompat.create(context.getResources(),
                    drawableResource, null);

            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            remoteViews.setImageViewBitmap(viewId, bitmap);
        }
    }

    /**
     * Creates the channel once; later calls return as soon as it exists.
     */
    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationChannel checkChannel = notificationManager.getNotificationChannel(MUSIC_PLAYER_NOTIFICATION_CHANNEL_ID);
        if (checkChannel != null) {
            return;
        }

        String name = getString(R.string.app_name);
        NotificationChannel mChannel = new NotificationChannel(MUSIC_PLAYER_NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
        mChannel.enableLights(false);
        mChannel.enableVibration(false);
        mChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Builds the player notification with custom RemoteViews: title, artist, a play/pause icon
     * matching the state, and buttons that send service actions. It blocks up to 30 s while Glide
     * loads the cover, and its callers run on background threads. notificationStartTime is stamped
     * on the first build after a reset, so the when time stays fixed across updates.
     */
    private Notification buildNotification(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        Intent intent = NavigationIntents.getLaunchIntent(this);
        intent.putExtra("Sender", "Notification");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_layout);

        // Each button gets a service PendingIntent from createActionIntent, tagged with Sender
        // "Notification".
        notificationView.setOnClickPendingIntent(R.id.iv_play_pause, createActionIntent(ACTION_TOGGLE_PAUSE));
        notificationView.setOnClickPendingIntent(R.id.iv_next, createActionIntent(ACTION_NEXT));
        notificationView.setOnClickPendingIntent(R.id.iv_close, createActionIntent(ACTION_CLOSE_NOTIFICATION));
        notificationView.setOnClickPendingIntent(R.id.iv_pre, createActionIntent(ACTION_PREVIOUS_FORCE));

        notificationView.setTextViewText(R.id.tv_text1, getCurrentTitle());
        notificationView.setTextViewText(R.id.tv_text2, getCurrentArtist());

        if (isPlayingState()) {
            setIconResource(this, notificationView, R.id.iv_play_pause, R.drawable.icon_pause_vector);
        } else {
            setIconResource(this, notificationView, R.id.iv_play_pause, R.drawable.icon_play_vector);
        }

        setIconResource(this, notificationView, R.id.iv_pre, R.drawable.icon_pre_vector);
        setIconResource(this, notificationView, R.id.iv_next, R.drawable.icon_next_vector);

        setIconResource(this, notificationView, R.id.iv_close, R.drawable.icon_close_vector);
        setIconResource(this, notificationView, R.id.iv_icon, R.drawable.ic_default_transparent_song_icon);

        int iconSize = DisplayUtils.dpToPx(this, 70.0F);
        Bitmap bitmap = null;
        // A missing or slow cover leaves the default icon set above.
        try {
            bitmap = Glide.with(this)
                    .load(currentSong.coverUrl).asBitmap()
                    .override(iconSize, iconSize)
                    .centerCrop().into(iconSize, iconSize).get(30L, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }

        if (bitmap != null) {
            notificationView.setImageViewBitmap(R.id.iv_icon, bitmap);
        }

        if (notificationStartTime == 0L) {
            notificationStartTime = System.currentTimeMillis();
        }

        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this, MUSIC_PLAYER_NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(R.drawable.ic_notification)
                .setContent(notificationView)
                .setContentIntent(pendingIntent)
                .setWhen(notificationStartTime)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                .setDeleteIntent(createActionIntent(ACTION_DELETE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // On platforms that PlatformUtils flags, the notification is not ongoing, so it can be
        // swiped away.
        if (PlatformUtils.shouldClearNotificationFlag()) {
            builder.setOngoing(false);
        }

        return builder.build();
    }

    /**
     * Request code 0 works for every action because PendingIntents with different actions do not
     * match. With flags 0, an existing matching PendingIntent is reused.
     */
    private final PendingIntent createActionIntent(String intentAction) {
        ComponentName serviceName = new ComponentName(this, MusicService.class);
        Intent intent = new Intent(intentAction);
        intent.setComponent(serviceName);
        intent.putExtra("Sender", "Notification");
        return PendingIntent.getService(this, 0, intent, 0);
    }

    /**
     * Writes playback state to preferences. With full it also writes the queue, plus the history
     * in shuffle modes, through PlaybackTables on the io scheduler, and stores the card id. Must
     * run off the main thread; does nothing while storage is unavailable.
     */
    private void saveState(boolean full) {
        ThreadGuard.checkBackgroundThread();

        if (!storageAvailable) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        if (full) {
            Completable.fromAction(() -> {
                // The queue and history are copied under the service's lock, so edits on other
                // threads don't reach the save. With shuffle off, no history is saved.
                ArrayList<PlaybackEntry> queuefuture;
                LinkedList<Integer> histfuture;
                synchronized (this) {
                    queuefuture = new ArrayList<>(playlist);
                    histfuture = new LinkedList<>(playHistory);
                }
                queueStore.saveQueue(this, queuefuture, shuffleMode == SHUFFLE_NONE ? null : histfuture);
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            }, e -> e.printStackTrace());
            editor.putInt("cardid", cardId);
        }

        editor.putInt("curpos", position);
        // The seek position is written only while the player is prepared, so a stopped player
        // keeps the last saved value.
        if (player.isInitialized()) {
            editor.putLong("seekpos", player.position());
        }
        editor.putInt("repeatmode", repeatMode);
        editor.putInt("shufflemode", shuffleMode);

        // These values are captured only for the debug log line.
        int _position = position;
        String title = getCurrentTitle();
        long playerPosition = player.position();
        int _repeatMode = repeatMode;
        int _shuffleMode = shuffleMode;

        debugLog.log("Saved current pos is:" + _position +
                " song name:" + title + " seekPosition:" + playerPosition + " RepeatMode:" + _repeatMode + " ShuffleMode:" + _shuffleMode);
        // apply writes the preferences asynchronously.
        editor.apply();
    }

    private void restoreIfStorageReady() {
        // Without storage permission nothing is restored until a mount or a RESTORE_QUEUE retry
        // calls this again.
        if (AppStateUtils.hasStoragePermission(this)) {
            // Queued behind onCreate's tasks, so the restore finds the player built.
            BackgroundRunner.run(() -> restoreQueueAsync());
        }
    }

    /**
     * Runs the restore on the single scheduler: first the saved queue, then position and player,
     * then modes. An early return still completes the Completable, so broadcastRestored runs
     * whether or not a queue was restored; errors are logged and reported to Crashlytics.
     */
    private void restoreQueueAsync() {
        Disposable task = Completable.fromAction(() -> {
            loadSavedPlaylist();
            if (playlist.size() < 0) {
                return;
            }

            if (!restorePosition()) {
                return;
            }
            restoreModes();
        }).subscribeOn(Schedulers.single()).subscribe(() -> broadcastRestored(), e -> {
            e.printStackTrace();
            Crashlytics.logException(e);
        });

        disposables.add(task);
    }

    /**
     * Restores the saved current index, reopens that track and seeks to the saved offset. Example:
     * with 20 entries, a saved curpos of 5 and seekpos of 42000 on a 200000 ms track, entry 5
     * opens at 42000; a curpos of 20 or -1 clears the queue. Returns false when the queue was
     * cleared or a retry was scheduled.
     */
    private boolean restorePosition() {
        int restoredPosition = prefs.getInt("curpos", 0);
        debugLog.log("Saved pos:" + restoredPosition);
        if (restoredPosition >= 0 && restoredPosition < playlist.size()) {
            position = restoredPosition;
            synchronized (this) {
                updateCursorById(playlist.get(position).id);
            }
            if (currentSong == null && !restoreRequested) {
                // Media provider is not ready yet, retry in 3 seconds
                restoreRequested = true;
                dbHandler.sendEmptyMessageDelayed(RESTORE_QUEUE, 3000L);
                return false;
            }
            synchronized (this) {
                closeCursor();
                retryCount = 30; // Do not skip to another track while restoring
                // Prepares the track and schedules the one after it.
                openCurrentAndMaybeNext(true);
                // If the saved track cannot be opened even once, the queue is dropped.
                if (!player.isInitialized()) {
                    debugLog.log("Playlist is cleared due to player not initialized:");
                    playlist.clear();
                    return false;
                }
            }

            long seekpos = prefs.getLong("seekpos", 0L);
            // A saved seek outside [0, duration) falls back to 0.
            seekTo(seekpos >= 0L && seekpos < getDuration() ? seekpos : 0L);
            debugLog.log("Play pos after reload is:" + position
                    + " song name:" + getCurrentTitle()
                    + " song id:" + getCurrentId());
            return true;
        }
        debugLog.log("Playlist is cleared due to position:" + restoredPosition);
        playlist.clear();
        return false;
    }

    /**
     * Reads the repeat and shuffle modes back, mapping unknown values to off. Auto shuffle falls
     * back to off when the library ids cannot be loaded.
     */
    private void restoreModes() {
        int repMode = prefs.getInt("repeatmode", REPEAT_NONE);
        if (repMode != REPEAT_ALL && repMode != REPEAT_CURRENT) {
            repMode = REPEAT_NONE;
        }
        repeatMode = repMode;

        int shufMode = prefs.getInt("shufflemode", SHUFFLE_NONE);
        if (shufMode != SHUFFLE_AUTO && shufMode != SHUFFLE_NORMAL) {
            shufMode = SHUFFLE_NONE;
        }
        if (shufMode != SHUFFLE_NONE) {
            // in shuffle mode we need to restore the history too
            playHistory = queueStore.loadHistory(this, playlist.size());
        }

        if (shufMode == SHUFFLE_AUTO) {
            if (!loadAllSongIds()) {
                shufMode = SHUFFLE_NONE;
            }
        }
        shuffleMode = shufMode;
    }

    /**
     * Tells the UI to reload queue and track, whether or not the restore succeeded.
     */
    private void broadcastRestored() {
        sendDelayedBroadcast(QUEUE_RELOADED);
        sendDelayedBroadcast(QUEUE_CHANGED);
        sendDelayedBroadcast(META_CHANGED);
    }

    /**
     * Reloads the saved queue only when the storage card id matches the one saved with it. With no
     * saved card id, the current one counts as matching.
     */
    private void loadSavedPlaylist() {
        refreshCardId();
        int oldcardid = cardId;

        debugLog.log("card id is:" + oldcardid);

        if (prefs.contains("cardid")) {
            oldcardid = prefs.getInt("cardid", ~cardId);
            debugLog.log("saved card id is:" + oldcardid);
        }
        if (oldcardid == cardId) {
            // Don't try to repopulate the queue if the card changed in the meantime
            playlist.clear();
            playlist.addAll(queueStore.loadQueue(this));
        }

        debugLog.log("Playlist size is :" + playlist.size());
    }

    /**
     * Opens one track by file path or content URI and prepares the player on it. When the path
     * differs from the loaded song, the song is looked up, and a lookup by MediaStore URI or plain
     * path that finds the track also replaces the queue with that single track. Returns true once
     * the player is prepared; on failure it reports the error and stops playback with cleanup.
     */
    public boolean openFile(String path) {
        synchronized (this) {
            debugLog.log("openFile: path = " + path);
            if (path == null) {
                return false;
            }

            // A path equal to the loaded song's skips the lookup and the queue reset.
            if (currentSong == null || !StringUtils.equals(path, currentSong.path)) {

                debugLog.log("openFile: cursor is null");
                Uri uri = Uri.parse(path);
                long id = -1L;
                try {
                    // The last path segment is parsed as an id; a non-numeric segment leaves -1.
                    id = Long.valueOf(uri.getLastPathSegment());
                } catch (NumberFormatException ignored) {
                }
                boolean updated;

                // A MediaStore audio or files URI with an id is resolved to its file path, and the
                // track is then looked up by that path.
                if (id != -1L && path.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        .toString())) {
                    debugLog.log("Open file with uri");
                    updateCursorByWhere("_data=?", new String[]{queryUriString(this, uri, "_data")});
                    updated = true;
                } else if (id != -1L && path.startsWith(
                        MediaStore.Files.getContentUri("external")
                                .toString())) {
                    debugLog.log("Open file with id");
                    updateCursorByWhere("_data=?", new String[]{queryUriString(this, uri, "_data")});
                    updated = true;
                } else if (path.startsWith("content://downloads/")) {
                    // A downloads URI is followed through its mediaprovider_uri column by a
                    // recursive openFile.
                    String pathFromUri = queryUriString(this, uri, "mediaprovider_uri");
                    debugLog.log("downloaded file uri");
                    if (!TextUtils.isEmpty(pathFromUri)) {
                        if (openFile(pathFromUri)) {
                            sendDelayedBroadcast(META_CHANGED);
                            return true;
                        }
                        return false;
                    }

                    // Without that column only a bare Song with the download's title is made, and
                    // the queue is left alone.
                    debugLog.log("update cursor for downloaded file");
                    String title = queryUriString(this, uri, "title");
                    currentSong = new Song();
                    currentSong.title = title;
                    updated = false;
                } else {
                    debugLog.log("update cursor with file path");
                    // Anything else is taken as a file path and matched against _data.
                    updateCursorByWhere("_data=?", new String[]{path});
                    updated = true;
                }

                try {
                    // A resolved song replaces the queue with one entry at position 0 and resets
                    // the history and bad-track lists.
                    if (currentSong != null && updated) {
                        playlist.clear();
                        playlist.add(new PlaybackEntry(getCurrentSongId(), -1L, PlaySource.NA, -1));
                        sendDelayedBroadcast(QUEUE_CHANGED);
                        position = 0;
                        playHistory.clear();
                        badTrackIndexes.clear();
                    }
                } catch (UnsupportedOperationException ignored) {
                }

            }

            // Any pending SET_NEXT_TRACK is dropped before the player is reset.
            if (dbHandler.hasMessages(SET_NEXT_TRACK)) {
                dbHandler.removeMessages(SET_NEXT_TRACK);
            }

            currentPath = path;

            Analytics.logEvent(this, "PlaySuccessPercent", "Local/Start", true);
            // Blocks while the player prepares: up to 1500 ms with the platform player and, if
            // that fails, up to another 1500 ms with IjkMediaPlayer.
            player.setDataSource(currentPath);

            if (player.isInitialized()) {
                debugLog.log("prepared success:" + path);
                // Success clears the retry counter that openCurrentAndMaybeNext uses.
                retryCount = 0;
                return true;
            }
            debugLog.log("play failed:" + path);
            String trackname = getCurrentTitle();
            broadcastTrackError(!TextUtils.isEmpty(trackname) ? trackname : path);
            // Report play error
            reportPlayError();
            // stopPlayback(true) also sends QUIT_METHOD_CODE to clients.
            stopPlayback(true);
            return false;
        }
    }

    /**
     * Logs a prepare failure labelled with the file extension; for "/music/song.flac" the label is
     * ".flac".
     */
    private void reportPlayError() {
        if (currentSong == null) {
            return;
        }
        try {
            Analytics.logError(this, "Local\u64ad\u653e\u51fa\u9519", "Prepare\u5931\u8d25");
            String path = currentSong.path;
            if (TextUtils.isEmpty(path)) {
                Analytics.logEvent(this, "Play_ErrorV2", "Unknown");
                return;
            }
            String fileName = new File("file://" + path).getName();
            if (!TextUtils.isEmpty(fileName)) {
                Analytics.logEvent(this, "Play_ErrorV2", fileName.substring(fileName.lastIndexOf(".")));
            } else {
                Analytics.logEvent(this, "Play_ErrorV2", "Unknown");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the named column from the first row of uri, or null when there is no cursor or row.
     */
    private String queryUriString(Context context, Uri uri,
                                  String columnNameId) {
        String[] selectColumns = {columnNameId};
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(uri, selectColumns,
                    null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns 0 until the player exists.
     */
    public int getAudioSessionId() {
        if (player == null) {
            return 0;
        }
        return player.getAudioSessionId();
    }

    public int getMountCount() {
        return mountCount;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Switches the shuffle mode. Setting the current mode again does nothing unless the queue is
     * empty. Auto shuffle replaces the queue with random library tracks and starts playing them,
     * falling back to off when the library ids cannot be loaded. Other modes re-prepare the next
     * track, save and broadcast.
     */
    public void setShuffleMode(int shufflemode) {
        synchronized (this) {
            if (shuffleMode == shufflemode && playlist.size() > 0) {
                return;
            }
            shuffleMode = shufflemode;
            if (shuffleMode == SHUFFLE_AUTO) {
                if (loadAllSongIds()) {
                    debugLog.log("play list cleared due to make auto shuffle mode");
                    playlist.clear();
                    fillAutoShuffle();
                    position = 0;
                    openCurrentSong();
                    play();
                    sendDelayedBroadcast(META_CHANGED);
                    // The auto path returns before saveState and SHUFFLEMODE_CHANGED.
                    return;
                } else {
                    shuffleMode = SHUFFLE_NONE;
                }
            } else {
                queueNextTrack();
            }

            saveState(false);
            sendDelayedBroadcast(SHUFFLEMODE_CHANGED);
        }
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Applies the repeat mode, re-prepares the next track under it, saves and broadcasts.
     */
    public void setRepeatMode(int repeatmode) {
        synchronized (this) {
            repeatMode = repeatmode;
            queueNextTrack();
            saveState(false);
            sendDelayedBroadcast(REPEATMODE_CHANGED);
        }
    }

    /**
     * Maps the two modes to a PlayMode. Reading it can change state: auto shuffle is turned into
     * normal shuffle and any shuffle forces repeat-all, both then reported as SHUFFLE_ALL.
     */
    public PlayMode getPlayMode() {
        int shuffle = getShuffleMode();
        int repeat = getRepeatMode();
        switch (shuffle) {
            case SHUFFLE_NORMAL:
                break;
            case SHUFFLE_AUTO:
                setShuffleMode(SHUFFLE_NORMAL);
                break;
            default:
                switch (repeat) {
                    case REPEAT_NONE:
                        return PlayMode.LOOP_NONE;
                    case REPEAT_CURRENT:
                        return PlayMode.LOOP_ONE;
                    case REPEAT_ALL:
                        return PlayMode.LOOP_ALL;
                    default:
                        return PlayMode.LOOP_NONE;
                }
        }
        if (repeat != REPEAT_ALL) {
            setRepeatMode(REPEAT_ALL);
        }
        return PlayMode.SHUFFLE_ALL;
    }

    /**
     * LOOP_ALL keeps the repeat-all default, LOOP_ONE gives repeat-one, SHUFFLE_ALL gives
     * repeat-all with normal shuffle, and any other mode gives repeat off. Shuffle is off except
     * for SHUFFLE_ALL.
     */
    public void setPlayMode(PlayMode playMode) {
        int repeat = REPEAT_ALL;
        int shuffle = SHUFFLE_NONE;

        switch (playMode) {
            case LOOP_ALL:
                break;
            case LOOP_ONE:
                repeat = REPEAT_CURRENT;
                break;
            case SHUFFLE_ALL:
                shuffle = SHUFFLE_NORMAL;
                break;
            default:
                repeat = REPEAT_NONE;
                break;
        }
        setRepeatMode(repeat);
        setShuffleMode(shuffle);
    }

    /**
     * Steps to the next PlayMode by ordinal, wrapping to the first once MAX is reached.
     */
    public void cyclePlayMode() {
        int currentMode = getPlayMode().ordinal();
        currentMode++;
        if (currentMode >= PlayMode.MAX.ordinal()) {
            currentMode = 0;
        }
        setPlayMode(PlayMode.values()[currentMode]);
    }

    /**
     * Removes every queue entry with this id. After a removal the index steps back, so the entry
     * that slid into place is checked too. Example: ids [5, 7, 5] with id 5 removes index 0,
     * rechecks the new index 0 (7), then removes index 1.
     */
    public int removeSongById(long id) {
        int numremoved = 0;
        synchronized (this) {
            for (int i = 0; i < playlist.size(); i++) {
                if (playlist.get(i).id == id) {
                    numremoved += removeQueueRange(i, i);
                    i--;
                }
            }
        }
        if (numremoved > 0) {
            sendDelayedBroadcast(QUEUE_CHANGED);
        }
        return numremoved;
    }

    /**
     * Removes one entry only if it still holds itemId, so a stale index from the UI does nothing.
     */
    public boolean removeSongAt(long itemId, int index) {
        synchronized (this) {
            if (index < 0 || index >= playlist.size() || playlist.get(index).id != itemId) {
                return false;
            }
            return removeQueueRangeCount(index, index) > 0;
        }
    }

    /**
     * Public wrapper that broadcasts QUEUE_CHANGED when anything was removed.
     */
    public int removeQueueRangeCount(int first, int last) {
        int num = removeQueueRange(first, last);
        if (num > 0) {
            sendDelayedBroadcast(QUEUE_CHANGED);
        }
        return num;
    }

    public int getPosition() {
        synchronized (this) {
            return position;
        }
    }

    /**
     * Jumps to a queue index and plays it. An index outside the queue is stored as it is;
     * openCurrentAndMaybeNext then opens nothing, and play finds the player unprepared.
     */
    public void setPositionAndPlay(int whichsong) {
        synchronized (this) {
            stopPlayback(false);
            position = whichsong;
            openCurrentSong();
            play();
            sendDelayedBroadcast(META_CHANGED);

            // Auto shuffle tops up the queue after the jump.
            if (shuffleMode == SHUFFLE_AUTO) {
                fillAutoShuffle();
            }
        }
    }

    public int getHistorySize() {
        synchronized (this) {
            return playHistory.size();
        }
    }

    /**
     * Returns -1 for an index outside the history.
     */
    public int getHistoryPosition(int index) {
        synchronized (this) {
            if (index < 0 || index >= playHistory.size()) {
                return -1;
            }
            return playHistory.get(index);
        }
    }

    public int[] getHistory() {
        synchronized (this) {
            int[] history = new int[playHistory.size()];
            for (int i = 0; i < playHistory.size(); i++) {
                history[i] = playHistory.get(i);
            }
            return history;
        }
    }

    public long getCurrentSongId() {
        if (currentSong == null) {
            return -1L;
        }
        return currentSong.id;
    }

    public String getCurrentPath() {
        synchronized (this) {
            if (currentSong == null) {
                return null;
            }
            return currentSong.path;
        }
    }

    public String getCurrentAlbum() {
        synchronized (this) {
            if (currentSong == null) {
                return null;
            }
            return currentSong.album;
        }
    }

    public String getCurrentTitle() {
        synchronized (this) {
            if (currentSong == null) {
                return null;
            }
            return currentSong.title;
        }
    }

    /**
     * Looks up the genre name of the current queue entry's track in MediaStore. Returns null
     * without a song, a valid position or a genre row. The id is narrowed to int for the URI.
     */
    public String getCurrentGenre() {
        synchronized (this) {
            Song song = currentSong;
            if (song == null || position < 0 || position >= playlist.size()) {
                return null;
            }
            Cursor cursor = null;
            try {
                String[] cols = new String[]{MediaStore.Audio.GenresColumns.NAME};
                Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external",
                        (int) playlist.get(position).id);
                cursor = getContentResolver().query(uri, cols, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.GenresColumns.NAME));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public String getCurrentArtist() {
        synchronized (this) {
            if (currentSong == null) {
                return null;
            }
            return currentSong.artist;
        }
    }

    public long getCurrentAlbumId() {
        synchronized (this) {
            if (currentSong == null) {
                return -1L;
            }
            return currentSong.albumId;
        }
    }

    public long getCurrentArtistId() {
        synchronized (this) {
            if (currentSong == null) {
                return -1L;
            }
            return currentSong.artistId;
        }
    }

    /**
     * Refreshes the song's duration from the prepared player before returning it.
     */
    public Song getCurrentSongInfo() {
        if (currentSong != null && player != null && player.isInitialized()) {
            currentSong.duration = (int) player.duration();
        }
        return currentSong;
    }

    public long getCurrentId() {
        if (currentSong == null) {
            return -1L;
        }
        return currentSong.id;
    }

    public PlaybackEntry getCurrentQueueItem() {
        return getQueueItem(position);
    }

    /**
     * Returns null while the player is unprepared, even for a valid index.
     */
    public synchronized PlaybackEntry getQueueItem(int index) {
        if (index >= 0 && index < playlist.size() && player.isInitialized()) {
            return playlist.get(index);
        }
        return null;
    }

    public long getNextSongId() {
        synchronized (this) {
            if (nextPosition >= 0 && nextPosition < playlist.size() && player.isInitialized()) {
                return playlist.get(nextPosition).id;
            }
            return -1L;
        }
    }

    /**
     * Peeks at the previous index without popping playHistory.
     */
    public long getPreviousSongId() {
        synchronized (this) {
            if (player.isInitialized()) {
                int pos = getPreviousIndex(false);
                if (pos >= 0 && pos < playlist.size()) {
                    return playlist.get(pos).id;
                }
            }
            return -1L;
        }
    }

    /**
     * Clamps the target into [0, duration] and seeks; returns -1 when the player is unprepared.
     * Example: seekTo(250000) on a 200000 ms track seeks to 200000.
     */
    public long seekTo(long position) {
        synchronized (this) {
            if (player.isInitialized()) {
                if (position < 0L) {
                    position = 0L;
                } else if (position > player.duration()) {
                    position = player.duration();
                }
                long newposition = player.seek(position);
                sendDelayedBroadcast(PLAYBACK_POSITION_CHANGED);
                return newposition;
            }
            return -1L;
        }
    }

    /**
     * Moves by deltaInMs and crosses track boundaries. Example: at 3000 ms with a delta of -10000,
     * newPos is -7000, so the previous track opens and seeks to its duration minus 7000. At 195000
     * ms of 200000 with +10000, the next track opens at 5000.
     */
    public void seekRelative(long deltaInMs) {
        synchronized (this) {
            if (player.isInitialized()) {
                long newPos = getPlaybackPosition() + deltaInMs;
                long duration = getDuration();
                if (newPos < 0L) {
                    // move to previous track
                    skipToPrevious(true);
                    // getDuration here returns the previous track's length, because it is read
                    // after that track was opened.
                    seekTo(getDuration() + newPos);
                } else if (newPos >= duration) {
                    // move to next track
                    skipToNext(true);
                    seekTo(newPos - duration);
                } else {
                    seekTo(newPos);
                }
            }
        }
    }

    public long getPlaybackPosition() {
        if (player.isInitialized()) {
            return player.position();
        }
        return 0L;
    }

    public long getDuration() {
        if (player.isInitialized()) {
            return player.duration();
        }
        return 0L;
    }

    public long[] getQueue() {
        synchronized (this) {
            int len = playlist.size();
            long[] list = new long[len];
            for (int i = 0; i < len; i++) {
                list[i] = playlist.get(i).id;
            }
            return list;
        }
    }

    public long getQueueSongId(int index) {
        synchronized (this) {
            if (index < 0 || index >= playlist.size()) {
                return -1L;
            }
            return playlist.get(index).id;
        }
    }

    public int getQueueSize() {
        synchronized (this) {
            return playlist.size();
        }
    }

    public boolean isPlayingState() {
        return isPlaying;
    }

    /**
     * Adds any time accrued since the last mark before returning the total.
     */
    public long getPlayedTime() {
        updatePlayedTime(isPlaying, isPlaying, false);
        return playedTime;
    }

    /**
     * Accrues whole seconds of playback. When currentState is playing, the time since
     * lastPositionMark is added and the mark moves to now. newstate false clears the mark, and
     * newstate true with no mark starts one. force saves the total. Example: mark at 1000 s, now
     * 1030 s, going from playing to paused adds 30 s and sets the mark to -1.
     */
    private synchronized void updatePlayedTime(boolean currentState, boolean newstate, boolean force) {
        long now = System.currentTimeMillis() / 1000L;

        if (currentState) {
            if (lastPositionMark > 0L && now > lastPositionMark) {
                long timeinc = now - lastPositionMark;
                playedTime += timeinc;
            }
            lastPositionMark = now;
        }
        if (!newstate) {
            lastPositionMark = -1L;
        } else if (lastPositionMark < 0L) {
            lastPositionMark = now;
        }
        if (force) {
            prefs.edit().putLong("played_time", playedTime).apply();
        }
    }

    /**
     * Updates isPlaying and the played-time accounting. A stop records the time and re-arms the
     * idle shutdown, and needNotify schedules PLAYSTATE_CHANGED. The call is skipped when the flag
     * is unchanged and playbackStarted agrees with it.
     */
    private void setPlaying(boolean isPlaying, boolean needNotify) {
        if (!isPlaying) {
            playbackStarted = false;
        }

        // Example: isPlaying true with playbackStarted false lets setPlaying(true, ...) through
        // again. setPlaying(false, ...) clears playbackStarted first, so a repeated stop returns
        // here.
        if (this.isPlaying == isPlaying
                && playbackStarted == this.isPlaying) {
            return;
        }
        updatePlayedTime(this.isPlaying, isPlaying, !isPlaying);
        this.isPlaying = isPlaying;

        if (!this.isPlaying) {
            debugLog.log("Schedule shut down 5 minutes later because no song to play");
            scheduleShutdown();
            lastStopTime = System.currentTimeMillis();
        }

        if (needNotify) {
            sendDelayedBroadcast(PLAYSTATE_CHANGED);
        }
    }

    /**
     * True while playing or within five minutes of the last stop.
     */
    private boolean isRecentlyStopped() {
        return isPlayingState() || System.currentTimeMillis() - lastStopTime < MAX_IDLE_TIME;
    }

    /**
     * Replaces the queue with list unless it already holds the same ids in the same order. It then
     * opens the track at position, or a random one for a negative position. Auto shuffle becomes
     * normal shuffle, and the history and bad-track lists are reset. Playback is not started here.
     */
    public void openQueue(long[] list, int position, long sourceId, PlaySource sourceType) {
        TimingLogger tl = new TimingLogger("TEST", "open " + position + "  " + System.currentTimeMillis());

        synchronized (this) {

            if (shuffleMode == SHUFFLE_AUTO) {
                shuffleMode = SHUFFLE_NORMAL;
            }

            long oldId = getCurrentId();
            int listlength = list.length;

            boolean newlist = true;

            if (playlist.size() == listlength) {
                // Compare the new list to the old list to see if they're identical
                newlist = false;
                for (int i = 0; i < listlength; i++) {
                    if (list[i] != playlist.get(i).id) {
                        newlist = true;
                        break;
                    }
                }
            }

            tl.addSplit("check newlist " + newlist);

            if (newlist) {
                // -1 clears the queue before the insert.
                addToQueue(list, -1, sourceId, sourceType);
                sendDelayedBroadcast(QUEUE_CHANGED);
            }

            tl.addSplit("process newlist");

            if (position >= 0) {
                this.position = position;
            } else {
                // A negative position picks a random starting track.
                this.position = shuffler.next(playlist.size());
            }

            playHistory.clear();
            badTrackIndexes.clear();

            tl.addSplit("misc");
            openCurrentSong();
            tl.addSplit("openCurrentAndNext");

            if (oldId != getCurrentId()) {
                sendDelayedBroadcast(META_CHANGED);
            }

            // Whenever isRecentlyStopped holds, playing or not, isPlaying is cleared directly,
            // without setPlaying or a broadcast, and the notification is refreshed.
            if (isRecentlyStopped()) {
                isPlaying = false;
                scheduleNotificationUpdate();
            }
            tl.addSplit("notify change " + (oldId != getCurrentId()));
        }
        tl.dumpToLog();
    }

    // Invoked from client to stop playback
    public void stopFromClient() {
        // Stops and clears playback; clients receive QUIT_METHOD_CODE.
        stopPlayback(true);
    }

    /**
     * Runs play on a BackgroundRunner thread for callers on the binder or playback thread.
     */
    private void playInBackground() {
        Log.d("MusicPlaybackService", "Play execute on:" + Thread.currentThread().getName());
        BackgroundRunner.run(() -> play());
    }

    public void play() {
        startPlayback(true);
    }

    /**
     * Starts playing the prepared track. It marks playing, requests audio focus (giving up and
     * marking stopped when refused), activates the session, prepares the next track, adjusts an
     * end-of-track sleep timer, and starts the player at low volume with a fade up. With an
     * unprepared player it marks stopped, and with an empty queue it also switches to auto
     * shuffle.
     */
    public void startPlayback(boolean enqueue) {

        FirebaseEvents.logEvent(this, "\u603b\u64ad\u653e\u6570", null, null);
        FirebaseEvents.logEvent(this, "\u672c\u5730\u6b4c\u66f2\u64ad\u653e\u6570", null, null);
        Analytics.logEvent(this, "PlaySuccessPercent", "Local/Success", true);

        Intent intent = new Intent(ACTION_PLAYER_TYPE_CHANGE);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        // isPlaying is set before the focus request, without a broadcast.
        setPlaying(true, false);

        TimingLogger tl = new TimingLogger("TEST", "handlePlay " + enqueue);

        // Check for the focus
        int status = audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Without audio focus, nothing is started and the service is marked stopped again.
        if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Focus was refused, so the service is marked stopped again with no broadcast.
            setPlaying(false, false);
            tl.dumpToLog();
            return;
        }

        tl.addSplit("request audio focus");

        tl.addSplit("sendBroadcast");
        // The media button receiver is registered again on each start.
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        synchronized (this) {
            if (mediaSession != null &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSession.setActive(true);
            }

            tl.addSplit("mediaSession");

            // enqueue true recomputes the next index; false keeps the current nextPosition.
            if (enqueue) {
                queueNextTrack();
            } else {
                scheduleNextTrackSet(nextPosition);
            }
            tl.addSplit("setNextTrack");

            // In end-of-track sleep, the end time is recomputed from what is left of the same
            // track; if a different track is playing, the timer is cancelled.
            if (sleepTimerSongId >= 0L) {
                if (getCurrentId() == sleepTimerSongId && player.isInitialized()) {
                    sleepTimerEnd = System.currentTimeMillis() + player.duration() - player.position();
                } else {
                    sleepTimerSongId = -1L;
                    sleepTimerEnd = -1L;
                }
            }

            if (player.isInitialized()) {
                long duration = player.duration();
                // Within the last 2 s of a track longer than 2 s, and not in repeat-one, play
                // skips ahead first. Example: at 178500 ms of a 180000 ms track, the next track
                // starts instead.
                if (repeatMode != REPEAT_CURRENT && duration > 2000L
                        && player.position() >= duration - 2000L) {
                    // skipToNext itself calls play for the new track, and this call then carries
                    // on with that track.
                    skipToNext(true);
                }

                applyEqualizerForSong();

                tl.addSplit("gotoNext");
                // FADE_UP starts from PlaybackHandler's own volume field, not from the 0.2 set
                // here. Below 1.0 it ramps up in 0.01 steps; at 1.0 the first step restores full
                // volume.
                player.setVolume(0.2f);
                player.start();

                tl.addSplit("start");

                handler.removeMessages(FADE_DOWN);
                handler.sendEmptyMessage(FADE_UP);
                setPlaying(true, true);

                // Set only after setPlaying(true, true). At that call isPlaying is already true
                // from setPlaying(true, false) above, and its early return is skipped only because
                // playbackStarted is still false, so PLAYSTATE_CHANGED is sent.
                playbackStarted = true;

                tl.addSplit("reInitializeEffects");

                tl.addSplit("misc");

                // A track that has started cancels the idle shutdown.
                cancelShutdown();
                tl.addSplit("cancelShutdown");
                scheduleNotificationUpdate();
                tl.addSplit("updateNotification");
                sendDelayedBroadcast(META_CHANGED);
                tl.addSplit("notifyChange");
            } else if (playlist.size() <= 0) {
                setPlaying(false, false);
                setShuffleMode(SHUFFLE_AUTO);
            } else {
                setPlaying(false, false);
            }
            tl.addSplit("end");
            tl.dumpToLog();
        }
    }

    /**
     * Moves the equalizer to the player's current audio session when that session has changed,
     * closing the previous session and session 0 first.
     */
    protected void applyEqualizerForSong() {

        int sessionId = getAudioSessionId();
        Log.d("MusicPlaybackService", "play song:" + sessionId + " last:" + lastEqualizerSession);

        if (sessionId != lastEqualizerSession) {
            Log.d("MusicPlaybackService", "Start equalizer");
            // Cancel effect from previous sessionId
            if (lastEqualizerSession != -1) {
                Equalizer.closeSession(this, lastEqualizerSession);
            }
            Equalizer.closeSession(this, 0);

            // Start effect with new sessionId
            if (equalizer != null) {
                equalizer.openSession(sessionId);
            }

            lastEqualizerSession = sessionId;
        }
    }

    /**
     * Runs pausePlayback in the background.
     */
    public void pause() {
        Log.d("MusicPlaybackService", "Pause execute on:" + Thread.currentThread().getName());
        BackgroundRunner.run(() -> pausePlayback());
    }

    /**
     * Pauses the player if it is playing. It broadcasts the standard close-effect-session intent
     * for the session, pauses, schedules META_CHANGED and marks stopped with a broadcast. When
     * already paused it only refreshes the notification. Callers decide whether to clear
     * pausedByFocus.
     */
    public void pausePlayback() {
        synchronized (this) {
            // A pending fade up is cancelled so it cannot raise the volume after the pause.
            handler.removeMessages(FADE_UP);

            if (isPlaying) {
                Intent i = new Intent("android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
                i.putExtra("android.media.extra.AUDIO_SESSION", getAudioSessionId());
                i.putExtra("android.media.extra.PACKAGE_NAME", getPackageName());
                sendBroadcast(i);

                player.pause();
                sendDelayedBroadcast(META_CHANGED);
                setPlaying(false, true);
            } else {
                scheduleNotificationUpdate();
            }
        }
    }

    /**
     * Advances to the next track and plays it; forward is the force flag passed to
     * getNextPosition. An empty queue only re-arms the shutdown, and no next index marks stopped
     * with a broadcast.
     */
    public void skipToNext(boolean forward) {

        synchronized (this) {
            skipForward = true;
            if (playlist.size() <= 0) {
                scheduleShutdown();
                return;
            }

            int pos = getNextPosition(forward);
            if (pos < 0) {
                setPlaying(false, true);
                return;
            }

            stopPlayback(false);

            // Goes through setNextIndex so the shuffle history records the track being left.
            setNextIndex(pos);
            openCurrentSong();

            play();

            sendDelayedBroadcast(META_CHANGED);
        }
    }

    /**
     * In shuffle modes, the track being left is pushed onto playHistory, dropping the oldest past
     * MAX_HISTORY_SIZE, before position moves.
     */
    public void setNextIndex(int newposition) {
        synchronized (this) {

            if (shuffleMode != SHUFFLE_NONE) {
                playHistory.add(position);
                if (playHistory.size() > MAX_HISTORY_SIZE) {
                    playHistory.remove(0);
                }
            }

            position = newposition;
        }
    }

    /**
     * Goes to the index from getPreviousIndex(true) and reopens it without preparing a next track;
     * play then prepares one through startPlayback. skipForward is set false, so a failing file
     * makes the open walk backwards.
     */
    public void skipToPrevious(boolean forcePrevious) {
        synchronized (this) {
            skipForward = false;

            int pos = getPreviousIndex(true);
            if (pos < 0) {
                return;
            }

            position = pos;
            stopPlayback(false);
            reopenCurrentSong();
            play();
            sendDelayedBroadcast(META_CHANGED);
        }
    }

    /**
     * Returns the index to go back to. Normal shuffle uses the newest history entry, popping it
     * when justPlayHistory is true, and returns -1 with no history. Otherwise it steps back one,
     * wrapping from 0 to the last entry: with 5 entries and position 0 it returns 4.
     */
    public int getPreviousIndex(boolean justPlayHistory) {
        synchronized (this) {
            if (shuffleMode == SHUFFLE_NORMAL) {
                // Go to previously-played track and remove it from the history
                int histsize = playHistory.size();
                if (histsize == 0) {
                    return -1;
                }
                Integer pos = playHistory.get(histsize - 1);
                if (justPlayHistory) {
                    playHistory.remove(histsize - 1);
                }
                return pos;
            } else if (position > 0) {
                return position - 1;
            } else {
                return playlist.size() - 1;
            }
        }
    }

    private void reopenCurrentSong() {
        openCurrentAndMaybeNext(false);
    }

    /**
     * Moves an entry and keeps position on the same track. Indexes past the end are clamped to the
     * last entry. Example with current 2: moving 1 to 3 shifts current to 1, and moving 3 to 1
     * shifts it to 3.
     */
    public void moveQueueItem(int from, int to) {
        synchronized (this) {
            if (from >= playlist.size()) {
                from = playlist.size() - 1;
            }
            if (to >= playlist.size()) {
                to = playlist.size() - 1;
            }

            if (from == to) {
                return;
            }

            PlaybackEntry entry = playlist.remove(from);

            if (from < to) {
                playlist.add(to, entry);
                if (position == from) {
                    position = to;
                } else if (position >= from && position <= to) {
                    position--;
                }
            } else if (to < from) {
                playlist.add(to, entry);
                if (position == from) {
                    position = to;
                } else if (position >= to && position <= from) {
                    position++;
                }
            }
            sendDelayedBroadcast(QUEUE_CHANGED);
        }
    }

    /**
     * Adds tracks to the queue. ENQUEUE_NEXT and ENQUEUE_NOW insert after the current track,
     * unless it is the last one, and point nextPosition there; other actions append. ENQUEUE_NOW
     * then advances one entry and plays. With no current position, the queue starts at 0 and
     * plays.
     */
    public void enqueue(long[] list, int action, long sourceId, PlaySource sourceType) {
        synchronized (this) {
            if ((action != ENQUEUE_NEXT && action != ENQUEUE_NOW) || position + 1 >= playlist.size()) {
                addToQueue(list, Integer.MAX_VALUE, sourceId, sourceType);
                sendDelayedBroadcast(QUEUE_CHANGED);
            } else {
                addToQueue(list, position + 1, sourceId, sourceType);
                nextPosition = position + 1;
                sendDelayedBroadcast(QUEUE_CHANGED);
            }

            if (action == ENQUEUE_NOW) {
                position++;
                openCurrentSong();
                play();
            } else if (position < 0) {
                position = 0;
                openCurrentSong();
                play();
            }
        }
    }

    /**
     * Repeat off turns into repeat-one and switches shuffle off; any other repeat mode turns back
     * to off.
     */
    private void toggleRepeat() {
        if (repeatMode == REPEAT_NONE) {
            setRepeatMode(REPEAT_CURRENT);
            if (shuffleMode != SHUFFLE_NONE) {
                setShuffleMode(SHUFFLE_NONE);
            }
        } else {
            setRepeatMode(REPEAT_NONE);
        }
    }

    /**
     * Off turns into normal shuffle; normal or auto shuffle turns off.
     */
    private void toggleShuffle() {
        if (shuffleMode == SHUFFLE_NONE) {
            setShuffleMode(SHUFFLE_NORMAL);
        } else if (shuffleMode == SHUFFLE_NORMAL || shuffleMode == SHUFFLE_AUTO) {
            setShuffleMode(SHUFFLE_NONE);
        }
    }

    public void refreshFromClient() {
        sendDelayedBroadcast(REFRESH);
    }

    public void notifyPlaylistChanged() {
        sendDelayedBroadcast(PLAYLIST_CHANGED);
    }

    /**
     * Runs dbHandler messages on dbThread. SET_NEXT_TRACK moves its work to BackgroundRunner; the
     * other messages run here.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SET_NEXT_TRACK:
                disposables.add(BackgroundRunner.run(() -> setNextTrack()));
                break;
            case BROADCAST_CHANGED_DELAY:
                notifyChange((String) msg.obj);
                break;
            case UPDATE_NOTIFICATION:
                updateNotificationMode();
                break;
            case NOTIFY_MEDIA_SESSION:
                updateMediaSessionState((String) msg.obj);
                break;
            case SLEEP_TIMER:
                // Example: a plain 60000 ms timer waits 59500 ms once, then checks every 500 ms
                // until the time is up. An end-of-track timer checks every 500 ms throughout.
                if (sleepTimerEnd > 0L) {
                    long timeleft = getSleepRemaining();
                    if (timeleft <= 0L) {
                        pausePlayback();
                        sleepTimerEnd = -1L;
                        sleepTimerSongId = -1L;
                        break;
                    }
                    if (sleepTimerSongId < 0L && timeleft > 1000L) {
                        dbHandler.sendEmptyMessageDelayed(SLEEP_TIMER, timeleft - 500L);
                        break;
                    }
                    dbHandler.sendEmptyMessageDelayed(SLEEP_TIMER, 500L);
                }
                break;
            case RESTORE_QUEUE:
                restoreIfStorageReady();
                break;
            default:
                break;
        }
    }

    /**
     * remaining > 0 sets a timer that many ms from now. A negative value while playing stops at
     * the end of the current track. Zero, or a negative value while paused, cancels. The timer
     * message is sent in every case and ends at once when the timer is off.
     */
    public void setSleepTimer(long remaining) {
        boolean setSleepTimer = true;
        if (remaining > 0L) {
            sleepTimerEnd = remaining + System.currentTimeMillis();
            sleepTimerSongId = -1L;
        } else if (remaining < 0L && isPlayingState()) {
            // Stop at the end of the current track
            long left = getDuration() - getPlaybackPosition();
            if (left > 0L) {
                sleepTimerEnd = System.currentTimeMillis() + left;
                sleepTimerSongId = getCurrentId();
            } else {
                setSleepTimer = false;
            }
        } else {
            setSleepTimer = false;
        }

        if (!setSleepTimer) {
            sleepTimerEnd = -1L;
            sleepTimerSongId = -1L;
        }
        dbHandler.sendEmptyMessage(SLEEP_TIMER);
    }

    /**
     * In end-of-track mode, returns the player's remaining time, or -1 once another track plays;
     * otherwise returns the wall-clock time left until sleepTimerEnd.
     */
    public synchronized long getSleepRemaining() {
        if (sleepTimerSongId >= 0L && sleepTimerEnd > 0L) {
            // we're in "end of track" mode
            if (player.isInitialized() && getCurrentId() == sleepTimerSongId) {
                return player.duration() - player.position();
            }
            return -1L;
        }
        return sleepTimerEnd - System.currentTimeMillis();
    }

    /**
     * A client is added only once.
     */
    public void registerClient(Messenger client) {
        synchronized (clientsLock) {
            if (!clients.contains(client)) {
                clients.add(client);
            }
        }
    }

    public void unregisterClient(Messenger client) {
        synchronized (clientsLock) {
            clients.remove(client);
        }
    }

    public void setMediaSessionActive(boolean enable) {
        if (mediaSession != null) {
            mediaSession.setActive(enable);
        }
    }

    /**
     * Each client gets its own copy because Messenger.send hands the Message to another queue. A
     * client that throws RemoteException is dropped. The original is recycled at the end, so
     * callers must not use it afterwards.
     */
    private void sendToClients(final Message msg) {
        synchronized (clientsLock) {
            Iterator<Messenger> it = clients.iterator();
            while (it.hasNext()) {
                Message copy = Message.obtain(msg);
                try {
                    it.next().send(copy);
                } catch (RemoteException e) {
                    // Remove dead client.
                    it.remove();
                    copy.recycle();
                }
            }
        }
        msg.recycle();
    }

    private void startEffects() {
        equalizer.enableEffects();
    }

    private void stopEffects() {
        equalizer.disableEffects();
    }

    private void resetEffects() {
        equalizer.resetEffects();
    }

    private void refreshEffects() {
        equalizer.refreshEffects();
    }

    private void reloadEffects() {
        equalizer.reloadEffects();
    }

    /**
     * Turns media provider changes into a REFRESH broadcast once changes have been quiet for 500
     * ms.
     */
    private class MediaStoreObserver extends ContentObserver implements Runnable {
        private Handler handler;

        public MediaStoreObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Coalesce bursts of changes into one refresh
            handler.removeCallbacks(this);
            // Each change restarts the 500 ms wait.
            handler.postDelayed(this, 500L);
        }

        @Override
        public void run() {
            Log.e("ELEVEN", "calling refresh!");
            MusicService.this.refreshFromClient();
        }
    }

    /**
     * Binder interface for clients, holding the service weakly. Reads and several controls call
     * the service directly on the binder thread. Queue and mode changes run on RxJava's single
     * scheduler and block the caller on a latch until done. Play, pause, next, previous, stop and
     * relative seeks are started in the background without waiting.
     */
    private static final class ServiceBinder extends IMusicService.Stub {
        /**
         * Results handed from the single scheduler back to the waiting binder thread.
         */
        int lastIntResult = 0;
        int lastPlayModeResult = 0;
        private final WeakReference<MusicService> serviceRef;

        private ServiceBinder(MusicService service) {
            serviceRef = new WeakReference<>(service);
        }

        /**
         * The thread the latched calls queue their work on. A caller that already runs on it (a
         * screen's task on Schedulers.single()) would wait on work queued behind itself, so its
         * work runs in place.
         */
        private static Scheduler queue() {
            return Thread.currentThread().getName().startsWith("RxSingleScheduler") ? Schedulers.trampoline() : Schedulers.single();
        }

        @Override
        public void openFile(String path) throws RemoteException {
            CountDownLatch latch = new CountDownLatch(1);
            Completable.fromAction(() -> {
                // Blocks the binder thread until the file is prepared or fails.
                serviceRef.get().openFile(path);
            }).subscribeOn(Schedulers.single()).subscribe(() -> latch.countDown(), e -> {
                latch.countDown();
                e.printStackTrace();
            });
            try {
                // No timeout: the caller waits as long as the queued work takes.
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void open(long[] list, int position, long sourceId, int sourceType) throws RemoteException {
            CountDownLatch latch = new CountDownLatch(1);
            // queue() runs the work in place when the caller is already on the single scheduler's
            // thread.
            Completable.fromAction(() -> {
                serviceRef.get().openQueue(list, position, sourceId, PlaySource.fromValue(sourceType));
            }).subscribeOn(queue()).subscribe(() -> latch.countDown(), e -> {
                latch.countDown();
                e.printStackTrace();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void stop() throws RemoteException {
            // Returns before the work runs.
            BackgroundRunner.run(() -> serviceRef.get().stopFromClient());
        }

        @Override
        public void pause() throws RemoteException {
            serviceRef.get().pause();
        }

        @Override
        public void play() throws RemoteException {
            serviceRef.get().playInBackground();
        }

        @Override
        public void prev(boolean forcePrevious) throws RemoteException {
            BackgroundRunner.run(() -> serviceRef.get().skipToPrevious(forcePrevious));
        }

        @Override
        public void next() throws RemoteException {
            BackgroundRunner.run(() -> serviceRef.get().skipToNext(true));
        }

        @Override
        public void enqueue(long[] list, int action, long sourceId, int sourceType) throws RemoteException {
            CountDownLatch latch = new CountDownLatch(1);
            Completable.fromAction(() -> {
                serviceRef.get().enqueue(list, action, sourceId, PlaySource.fromValue(sourceType));
            }).subscribeOn(Schedulers.single()).subscribe(() -> latch.countDown(), e -> {
                latch.countDown();
                e.printStackTrace();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void moveQueueItem(int from, int to) throws RemoteException {
            // Runs directly on the binder thread under the service lock.
            serviceRef.get().moveQueueItem(from, to);
        }

        @Override
        public void refresh() throws RemoteException {
            serviceRef.get().refreshFromClient();
        }

        @Override
        public void playlistChanged() throws RemoteException {
            serviceRef.get().notifyPlaylistChanged();
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return serviceRef.get().isPlayingState();
        }

        @Override
        public long[] getQueue() throws RemoteException {
            return serviceRef.get().getQueue();
        }

        @Override
        public long getQueueItemAtPosition(int index) throws RemoteException {
            return serviceRef.get().getQueueSongId(index);
        }

        @Override
        public int getQueueSize() throws RemoteException {
            return serviceRef.get().getQueueSize();
        }

        @Override
        public int getQueueHistoryPosition(int index) throws RemoteException {
            return serviceRef.get().getHistoryPosition(index);
        }

        @Override
        public int getQueueHistorySize() throws RemoteException {
            return serviceRef.get().getHistorySize();
        }

        @Override
        public int[] getQueueHistoryList() throws RemoteException {
            return serviceRef.get().getHistory();
        }

        @Override
        public long duration() throws RemoteException {
            return serviceRef.get().getDuration();
        }

        @Override
        public long position() throws RemoteException {
            return serviceRef.get().getPlaybackPosition();
        }

        @Override
        public long seek(long position) throws RemoteException {
            return serviceRef.get().seekTo(position);
        }

        @Override
        public void seekRelative(long deltaInMs) throws RemoteException {
            BackgroundRunner.run(() -> serviceRef.get().seekRelative(deltaInMs));
        }

        @Override
        public long getAudioId() throws RemoteException {
            return serviceRef.get().getCurrentId();
        }

        @Override
        public PlaybackEntry getCurrentTrack() throws RemoteException {
            return serviceRef.get().getCurrentQueueItem();
        }

        @Override
        public PlaybackEntry getTrack(int index) throws RemoteException {
            return serviceRef.get().getQueueItem(index);
        }

        @Override
        public long getNextAudioId() throws RemoteException {
            return serviceRef.get().getNextSongId();
        }

        @Override
        public long getPreviousAudioId() throws RemoteException {
            return serviceRef.get().getPreviousSongId();
        }

        @Override
        public long getArtistId() throws RemoteException {
            return serviceRef.get().getCurrentArtistId();
        }

        @Override
        public long getAlbumId() throws RemoteException {
            return serviceRef.get().getCurrentAlbumId();
        }

        @Override
        public String getArtistName() throws RemoteException {
            return serviceRef.get().getCurrentArtist();
        }

        @Override
        public String getTrackName() throws RemoteException {
            return serviceRef.get().getCurrentTitle();
        }

        @Override
        public String getAlbumName() throws RemoteException {
            return serviceRef.get().getCurrentAlbum();
        }

        @Override
        public String getPath() throws RemoteException {
            return serviceRef.get().getCurrentPath();
        }

        @Override
        public Song getSongInfo() throws RemoteException {
            return serviceRef.get().getCurrentSongInfo();
        }

        @Override
        public int getQueuePosition() throws RemoteException {
            return serviceRef.get().getPosition();
        }

        @Override
        public void setQueuePosition(int index) throws RemoteException {
            CountDownLatch latch = new CountDownLatch(1);
            Completable.fromAction(() -> {
                serviceRef.get().setPositionAndPlay(index);
            }).subscribeOn(Schedulers.single()).subscribe(() -> latch.countDown(), e -> {
                latch.countDown();
                e.printStackTrace();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getShuffleMode() throws RemoteException {
            return serviceRef.get().getShuffleMode();
        }

        @Override
        public void setShuffleMode(int shufflemode) throws RemoteException {
            CountDownLatch latch = new CountDownLatch(1);
            Completable.fromAction(() -> {
                serviceRef.get().setShuffleMode(shufflemode);
            }).subscribeOn(queue()).subscribe(() -> latch.countDown(), e -> {
                latch.countDown();
                e.printStackTrace();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getRepeatMode() throws RemoteException {
            return serviceRef.get().getRepeatMode();
        }

        @Override
        public void setRepeatMode(int repeatmode) throws RemoteException {
            CountDownLatch latch = new CountDownLatch(1);
            Completable.fromAction(() -> {
                serviceRef.get().setRepeatMode(repeatmode);
            }).subscribeOn(Schedulers.single()).subscribe(() -> latch.countDown(), e -> {
                latch.countDown();
                e.printStackTrace();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Synchronized because the result travels through the shared lastIntResult field.
         */
        @Override
        public synchronized int removeTracks(int first, int last) throws RemoteException {
            CountDownLatch latch = new CountDownLatch(1);
            lastIntResult = 0;
            Single.fromCallable(() -> serviceRef.get().removeQueueRangeCount(first, last)).subscribeOn(Schedulers.single()).subscribe(result -> {
                lastIntResult = result;
                latch.countDown();
            }, e -> {
                e.printStackTrace();
                latch.countDown();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return lastIntResult;
        }

        @Override
        public synchronized int removeTrack(long id) throws RemoteException {
            CountDownLatch latch = new CountDownLatch(1);
            lastIntResult = 0;
            Single.fromCallable(() -> serviceRef.get().removeSongById(id)).subscribeOn(Schedulers.single()).subscribe(result -> {
                lastIntResult = result;
                latch.countDown();
            }, e -> {
                e.printStackTrace();
                latch.countDown();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return lastIntResult;
        }

        @Override
        public boolean removeTrackAtPosition(long id, int position) throws RemoteException {
            return serviceRef.get().removeSongAt(id, position);
        }

        @Override
        public int getMediaMountedCount() throws RemoteException {
            return serviceRef.get().getMountCount();
        }

        @Override
        public int getAudioSessionId() throws RemoteException {
            return serviceRef.get().getAudioSessionId();
        }

        @Override
        public int getMinorVersion() throws RemoteException {
            return BuildInfo.getMinorVersion();
        }

        @Override
        public int getMajorVersion() throws RemoteException {
            return BuildInfo.getMajorVersion();
        }

        @Override
        public boolean isStoppedByClient() throws RemoteException {
            return serviceRef.get().stoppedByClient;
        }

        @Override
        public void setSleepTimer(long time) throws RemoteException {
            serviceRef.get().setSleepTimer(time);
        }

        @Override
        public long getSleepTimerRemaining() throws RemoteException {
            return serviceRef.get().getSleepRemaining();
        }

        @Override
        public void registerClient(Messenger client) throws RemoteException {
            serviceRef.get().registerClient(client);
        }

        @Override
        public void unregisterClient(Messenger client) throws RemoteException {
            serviceRef.get().unregisterClient(client);
        }

        @Override
        public long getPlayedTime() throws RemoteException {
            return serviceRef.get().getPlayedTime();
        }

        @Override
        public void setMediaSessionActive(boolean enable) throws RemoteException {
            serviceRef.get().setMediaSessionActive(enable);
        }

        @Override
        public void updateCurrentSong() throws RemoteException {
            serviceRef.get().updateCurrentSong();
        }

        @Override
        public void stopEffects() throws RemoteException {
            serviceRef.get().stopEffects();
        }

        @Override
        public void startEffects() throws RemoteException {
            serviceRef.get().startEffects();
        }

        @Override
        public void resetEffects() throws RemoteException {
            serviceRef.get().resetEffects();
        }

        @Override
        public void refreshEffects() throws RemoteException {
            serviceRef.get().refreshEffects();
        }

        @Override
        public void reloadEffects() throws RemoteException {
            serviceRef.get().reloadEffects();
        }

        @Override
        public void cyclePlayMode() throws RemoteException {
            CountDownLatch latch = new CountDownLatch(1);
            Completable.fromAction(() -> {
                serviceRef.get().cyclePlayMode();
            }).subscribeOn(Schedulers.single()).subscribe(() -> latch.countDown(), e -> {
                e.printStackTrace();
                latch.countDown();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setPlayMode(int mode) throws RemoteException {
            CountDownLatch latch = new CountDownLatch(1);
            Completable.fromAction(() -> {
                serviceRef.get().setPlayMode(PlayMode.values()[mode]);
            }).subscribeOn(Schedulers.single()).subscribe(() -> latch.countDown(), e -> {
                e.printStackTrace();
                latch.countDown();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getPlayMode() throws RemoteException {
            CountDownLatch latch = new CountDownLatch(1);
            // Defaults to LOOP_NONE if the call fails.
            lastPlayModeResult = PlayMode.LOOP_NONE.ordinal();
            Single.fromCallable(() -> serviceRef.get().getPlayMode()).subscribeOn(Schedulers.single()).subscribe(result -> {
                lastPlayModeResult = result.ordinal();
                latch.countDown();
            }, e -> {
                e.printStackTrace();
                latch.countDown();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return lastPlayModeResult;
        }

        @Override
        public void postForegroundNotification() throws RemoteException {
            serviceRef.get().postForegroundNotification();
        }

        @Override
        public int getBandCount() throws RemoteException {
            return 0;
        }

        @Override
        public int getBassStrength() throws RemoteException {
            return 0;
        }

        @Override
        public int getVirtualizerStrength() throws RemoteException {
            return 0;
        }

        @Override
        public int getReverbPreset() throws RemoteException {
            return 0;
        }

        @Override
        public int getLoudnessGain() throws RemoteException {
            return 0;
        }

        @Override
        public int getPlaybackSpeed() throws RemoteException {
            return 0;
        }

        @Override
        public int getPitch() throws RemoteException {
            return 0;
        }

        @Override
        public int getEqualizerPreset() throws RemoteException {
            return -1;
        }

        @Override
        public void setEqualizerEnabled(boolean enabled) throws RemoteException {
        }

        @Override
        public void setEqualizerBand(int band, int level) throws RemoteException {
        }

        @Override
        public void setMuted(boolean muted) throws RemoteException {
        }

        @Override
        public int getEqualizerBandLevel(int band) throws RemoteException {
            return 0;
        }

        @Override
        public String getPresetName(int preset) throws RemoteException {
            return "";
        }

        @Override
        public void setEqualizerPreset(int preset) throws RemoteException {
        }

        @Override
        public void setBassStrength(int strength) throws RemoteException {
        }

        @Override
        public void setVirtualizerStrength(int strength) throws RemoteException {
        }

        @Override
        public void setReverbPreset(int preset) throws RemoteException {
        }
    }

    /**
     * Wraps the current player and a prepared successor. Each track is tried with the platform
     * player first and IjkMediaPlayer as a fallback, and paths that failed during playback go
     * straight to IJK. The successor is chained with setNextMediaPlayer and swapped in by
     * onCompletion, which then sends TRACK_WENT_TO_NEXT; without a successor it sends TRACK_ENDED.
     */
    private static final class PlayerHolder implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {
        private IMediaPlayer nextPlayer;
        private Handler handler;
        /**
         * Path of the prepared successor, cleared when the chain is cleared or used.
         */
        private String pendingPath;
        /**
         * Path passed to the last open, reused for the IJK retry.
         */
        private String preparedPath;
        /**
         * Result of the last open of the current player, reported by isInitialized.
         */
        private boolean prepared = false;
        /**
         * Written by the prepare callbacks while prepareOn waits on its latch.
         */
        private boolean preparedOk = false;
        /**
         * Volatile because duration and position read it from other threads; both return 0 for an
         * IJK player while this is set.
         */
        private volatile boolean preparing = false;
        /**
         * True once the successor is prepared and chained; playNextSong waits for it.
         */
        private boolean nextReady = false;
        /**
         * Paths whose platform player reported a playback error. setDataSource opens them with IJK
         * directly, and every completion clears the list.
         */
        private List<String> failedPaths = new ArrayList<>();
        private final WeakReference<MusicService> serviceRef;
        private IMediaPlayer player;

        public PlayerHolder(MusicService service) {
            serviceRef = new WeakReference<>(service);
            player = createPlayer(false, service);
        }

        /**
         * Each player holds a partial wake lock while playing.
         */
        private IMediaPlayer createPlayer(boolean useIjk, MusicService service) {
            IMediaPlayer mediaPlayer;
            if (useIjk) {
                mediaPlayer = new IjkMediaPlayer();
            } else {
                mediaPlayer = new AndroidMediaPlayer();
            }
            mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
            return mediaPlayer;
        }

        private boolean isFailedPath(String path) {
            return failedPaths.contains(path);
        }

        public void setDataSource(String path) {
            openWithPlayer(path, isFailedPath(path));
        }

        /**
         * Prepares path on the current player. A platform-player failure releases that player and
         * retries once with IjkMediaPlayer; an IJK attempt is not retried. Example: a path that
         * MimeUtils reports as "ape" is refused on the platform path without trying, so the IJK
         * player opens it. A successful open clears any chained successor.
         */
        public void openWithPlayer(String path, boolean useIjk) {
            try {
                preparing = true;
                preparedPath = path;

                // An IJK player left from an earlier track is swapped back for a platform player
                // unless IJK is requested.
                if (!useIjk && player instanceof IjkMediaPlayer) {
                    player.release();
                    player = createPlayer(false, serviceRef.get());
                }

                prepared = prepareOn(player, path);
                preparing = false;

                if (prepared) {
                    openNext(null);
                } else if (!useIjk && player instanceof AndroidMediaPlayer) {
                    // Retry with IJK player
                    player.release();
                    player = createPlayer(true, serviceRef.get());
                    openWithPlayer(preparedPath, true);
                }
            } catch (IllegalStateException e) {
                MusicService.debugLog.log(e, true);
                e.printStackTrace();
            }
        }

        /**
         * Resets the player, sets the data source and prepares asynchronously, waiting up to 1500
         * ms for the prepared or error callback. Returns whether it prepared in time; an exception
         * or a refused extension returns false.
         */
        private boolean prepareOn(IMediaPlayer player, String path) {
            try {
                player.reset();

                if (player instanceof IjkMediaPlayer) {
                    ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
                    ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);
                    MusicService.debugLog.log("prepare(IJK):" + path);
                } else {
                    MusicService.debugLog.log("prepare(MediaPlayer):" + path);
                    String format = MimeUtils.getExtension(path);
                    // These extensions are refused on the platform player so that the caller tries
                    // IJK.
                    if ("ape".equalsIgnoreCase(format) || "ac3".equalsIgnoreCase(format) || "wma".equalsIgnoreCase(format)
                            || "mp2".equalsIgnoreCase(format)) {
                        return false;
                    }
                }

                preparedOk = false;

                CountDownLatch latch = new CountDownLatch(1);

                player.setOnPreparedListener(mp -> {
                    MusicService.debugLog.log("music prepared:" + path);
                    preparedOk = true;
                    latch.countDown();
                });

                // content URIs are opened through the service context; anything else is treated as
                // a file path.
                if (path.startsWith("content://")) {
                    player.setDataSource(serviceRef.get(), Uri.parse(path));
                } else {
                    player.setDataSource(path);
                }

                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // This listener only serves the prepare. It is replaced below once the wait is
                // over, so errors during the 1500 ms wait release the latch instead of reaching
                // onError.
                player.setOnErrorListener((mp, what, extra) -> {
                    MusicService.debugLog.log("music prepare failed:" + path);
                    preparedOk = false;
                    latch.countDown();
                    return true;
                });
                player.prepareAsync();

                // A prepare that has not finished by the timeout counts as failed.
                latch.await(1500L, TimeUnit.MILLISECONDS);

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // On normal return the listeners are switched to this holder's completion and error
            // handlers.
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            return preparedOk;
        }

        public void openNext(String path) {
            openNextWithPlayer(path, false);
        }

        /**
         * Prepares path as the successor and chains it to the current player. The old chain and
         * successor are released first, and a null path only clears. The successor is given the
         * current player's audio session id. If the first player type fails, the other type is
         * tried once; if both fail, there is no successor.
         */
        public void openNextWithPlayer(String path, boolean useIjk) {
            pendingPath = null;

            if (player == null) {
                return;
            }

            try {
                // IllegalStateException means the current player cannot be chained in its state,
                // and the method gives up.
                player.setNextMediaPlayer(null);
            } catch (IllegalArgumentException e) {
                Log.i("MusicPlaybackService", "Next media player is current one, continuing");
            } catch (IllegalStateException e) {
                Log.d("MusicPlaybackService", "Media player not initialized!");
                return;
            }

            if (nextPlayer != null) {
                nextPlayer.release();
                nextPlayer = null;
            }

            boolean nextPrepared = false;
            nextReady = false;

            if (path == null) {
                return;
            }

            nextPlayer = createPlayer(useIjk, serviceRef.get());
            nextPlayer.setAudioSessionId(getAudioSessionId());

            try {
                if (prepareOn(nextPlayer, path)) {
                    pendingPath = path;
                    player.setNextMediaPlayer(nextPlayer);
                    nextReady = true;
                } else {
                    // Retry with the other player type
                    if (nextPlayer instanceof AndroidMediaPlayer) {
                        nextPlayer.release();
                        nextPlayer = createPlayer(true, serviceRef.get());
                        nextPlayer.setAudioSessionId(getAudioSessionId());
                        nextPrepared = prepareOn(nextPlayer, path);
                    } else if (nextPlayer instanceof IjkMediaPlayer) {
                        nextPlayer.release();
                        nextPlayer = createPlayer(false, serviceRef.get());
                        nextPlayer.setAudioSessionId(getAudioSessionId());
                        nextPrepared = prepareOn(nextPlayer, path);
                    }

                    if (!nextPrepared) {
                        if (nextPlayer != null) {
                            nextPlayer.release();
                            nextPlayer = null;
                        }
                    } else {
                        pendingPath = path;
                        player.setNextMediaPlayer(nextPlayer);
                        nextReady = true;
                    }
                }
            } catch (IllegalStateException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        /**
         * True after a successful open of the current player; a gapless hand-over leaves it set.
         */
        public boolean isInitialized() {
            return prepared;
        }

        public void start() {
            try {
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * reset returns the player to idle; prepared is cleared even without a player.
         */
        public void stop() {
            if (player != null) {
                player.reset();
            }
            prepared = false;
        }

        public void release() {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            }
            if (nextPlayer != null) {
                nextPlayer.release();
                nextPlayer = null;
            }
            prepared = false;
        }

        public void pause() {
            if (player == null) {
                return;
            }

            try {
                if (player.isPlaying()) {
                    player.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns 0 with no player, for an IJK player mid-prepare, or on an exception.
         */
        public long duration() {
            if (player == null) {
                return 0L;
            }
            try {
                if (player instanceof IjkMediaPlayer && preparing) {
                    return 0L;
                }
                return player.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        }

        public long position() {
            if (player == null) {
                return 0L;
            }
            try {
                if (player instanceof IjkMediaPlayer && preparing) {
                    return 0L;
                }
                return player.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        }

        /**
         * Returns the requested position whatever the player did; the value is narrowed to int.
         */
        public long seek(long position) {
            if (player == null) {
                return position;
            }
            try {
                player.seekTo((int) position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return position;
        }

        public void setVolume(float vol) {
            Log.e("MusicPlaybackService", "change volume:" + vol);
            if (player == null) {
                return;
            }
            try {
                player.setVolume(vol, vol);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        public int getAudioSessionId() {
            if (player == null) {
                return 0;
            }
            try {
                return player.getAudioSessionId();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * A platform-player error records the path, replaces the player with IJK, reopens the
         * current track and resumes if it was playing. Any IJK error other than server death
         * returns false. Server death releases the player, builds a new platform player in the
         * background and posts SERVER_DIED 2 s later.
         */
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            boolean isIjk = mp instanceof IjkMediaPlayer;
            MusicService.debugLog.log("Music Server Error what: " + what + " extra:" + "("
                    + (isIjk ? "IJK" : "MP") + ")");
            MusicService service = serviceRef.get();
            if (service == null) {
                return false;
            }

            if (!isIjk) {
                // Retry with IJK player
                service.disposables.add(BackgroundRunner.run(() -> {
                    MusicService.debugLog.log("play error with MediaPlayer, try with IJKPlayer");
                    // The failing path is read before the release so the next setDataSource opens
                    // it with IJK.
                    failedPaths.add(player.getDataSource());
                    prepared = false;
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    player = createPlayer(true, service);
                    // openCurrentSong reaches setDataSource, which finds the path in failedPaths
                    // and opens it on the new IJK player.
                    service.openCurrentSong();
                    if (service.isPlayingState()) {
                        service.play();
                    }
                }));
                return true;
            }

            Analytics.logError(service, "Local\u64ad\u653e\u51fa\u9519", "\u64ad\u653e\u5f02\u5e38");
            Analytics.logEvent(service, "\u64ad\u653e\u51fa\u9519",
                    (isIjk ? "IJK" : "MP") + what + "/" + extra, true);

            // Any other IJK error returns false.
            if (what != MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                return false;
            }

            // The media server died: recreate the player and restore the state later
            PlaybackErrorInfo info = new PlaybackErrorInfo(service.getCurrentId(), service.getCurrentTitle());
            // Captured before the release so the later SERVER_DIED message can name and remove the
            // track.
            prepared = false;
            if (player != null) {
                player.release();
                player = null;
            }
            service.disposables.add(BackgroundRunner.run(() -> {
                player = createPlayer(false, service);
                Message message = handler.obtainMessage(SERVER_DIED, info);
                handler.sendMessageDelayed(message, 2000L);
            }));
            return true;
        }

        /**
         * The current player finished. With a successor, the finished player is released and
         * playNextSong swaps the successor in. Otherwise a 30 s wake lock is taken and TRACK_ENDED
         * then RELEASE_WAKELOCK are queued. failedPaths is cleared on every completion.
         */
        @Override
        public void onCompletion(IMediaPlayer mp) {
            MusicService.debugLog.log("Play complete");
            failedPaths.clear();

            if (mp == player && nextPlayer != null) {
                MusicService.debugLog.log("Play next song");
                BackgroundRunner.run(() -> {
                    // useClamp is true when either player is IJK. With two platform players the
                    // platform starts the chained successor itself, and playNextSong logs when it
                    // is not playing.
                    boolean useClamp = !(player instanceof AndroidMediaPlayer)
                            || !(nextPlayer instanceof AndroidMediaPlayer);
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    playNextSong(useClamp);
                });
            } else {
                MusicService.debugLog.log("track end");
                // The 30 s timeout frees the lock even if RELEASE_WAKELOCK is ignored.
                serviceRef.get().wakeLock.acquire(30000L);
                handler.sendEmptyMessage(TRACK_ENDED);
                handler.sendEmptyMessage(RELEASE_WAKELOCK);
            }
        }

        /**
         * Promotes the successor to current and starts it if needed. If it is not ready yet, the
         * method calls itself again a second later on the single scheduler. TRACK_WENT_TO_NEXT is
         * sent even when there was no successor.
         */
        private void playNextSong(boolean useClamp) {
            try {
                if (nextPlayer != null) {
                    if (!nextReady) {
                        MusicService.debugLog.log("Next player is not ready, try again 1 seconds later");
                        Completable.timer(1L, TimeUnit.SECONDS).observeOn(Schedulers.single())
                                .subscribe(() -> playNextSong(useClamp), e -> e.printStackTrace());
                        return;
                    }
                    player = nextPlayer;

                    if (!useClamp && !player.isPlaying()) {
                        Analytics.logEvent(serviceRef.get(), "\u64ad\u653e\u6682\u505c", "MediaPlayer\u7eed\u64ad\u51fa\u9519");
                        MusicService.debugLog.log("Media player failed to play next song");
                    }

                    if (serviceRef.get() != null) {
                        serviceRef.get().applyEqualizerForSong();
                    }

                    try {
                        if (!player.isPlaying()) {
                            player.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.log(e);
                    }

                    pendingPath = null;
                    nextPlayer = null;
                    nextReady = false;
                }

                handler.sendEmptyMessage(TRACK_WENT_TO_NEXT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Track id and title captured when the media server died, delivered with SERVER_DIED.
     */
    private static final class PlaybackErrorInfo {
        public long songId;
        public String trackName;

        public PlaybackErrorInfo(long songId, String trackName) {
            this.songId = songId;
            this.trackName = trackName;
        }
    }

    // Short-term memory of random picks so shuffle doesn't repeat a track too often
    private static final class ShuffleRandomizer {
        /**
         * Previous result of next.
         */
        private int lastPick;
        /**
         * recentList and recentSet hold the same recent picks: the list keeps their order for
         * trimming and the set answers lookups.
         */
        private final LinkedList<Integer> recentList = new LinkedList<>();
        private final TreeSet<Integer> recentSet = new TreeSet<>();
        private final Random random = new Random();

        public ShuffleRandomizer() {
        }

        /**
         * Returns a random int in [0, max); max must be positive. A draw equal to the previous
         * pick is redrawn only when max is above 1 and the value is missing from recentSet.
         */
        public int next(int max) {
            int next;
            do {
                next = random.nextInt(max);
            } while (next == lastPick && max > 1 && !recentSet.contains(next));
            lastPick = next;
            recentList.add(lastPick);
            recentSet.add(lastPick);
            trimHistory();
            return next;
        }

        /**
         * Once 1000 picks are held, the oldest 500 are dropped from both collections.
         */
        private void trimHistory() {
            if (!recentList.isEmpty() && recentList.size() >= MAX_HISTORY_SIZE) {
                for (int i = 0; i < Math.max(1, MAX_HISTORY_SIZE / 2); i++) {
                    recentSet.remove(recentList.removeFirst());
                }
            }
        }
    }

    /**
     * Runs on handlerThread and holds the service weakly. Every message is ignored while the
     * player is missing or unprepared. It owns the fade volume and applies it to the player one
     * step at a time.
     */
    private static final class PlaybackHandler extends Handler {
        private float volume = 1.0f;
        private final WeakReference<MusicService> serviceRef;

        public PlaybackHandler(MusicService service, Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            MusicService service = serviceRef.get();
            if (service == null) {
                return;
            }

            if (service.player == null || !service.player.isInitialized()) {
                return;
            }

            switch (msg.what) {
                case TRACK_ENDED:
                    // Scrobbles, then repeat-one rewinds and plays again; otherwise
                    // skipToNext(false) runs, which stops at the end of the queue when repeat is
                    // off.
                    serviceRef.get().scrobbleTrack();
                    BackgroundRunner.run(() -> {
                        if (service.repeatMode == REPEAT_CURRENT) {
                            service.seekTo(0L);
                            service.play();
                        } else {
                            service.skipToNext(false);
                        }
                    });
                    break;
                case TRACK_WENT_TO_NEXT:
                    BackgroundRunner.run(() -> {
                        // End-of-track sleep combined with repeat-one stops playback at the
                        // hand-over.
                        if (service.sleepTimerSongId > 0L && service.repeatMode == REPEAT_CURRENT) {
                            service.stopFromClient();
                            service.sleepTimerSongId = -1L;
                            service.sleepTimerEnd = -1L;
                        }

                        serviceRef.get().scrobbleTrack();
                        // The hand-over advances position to nextPosition, records history in
                        // shuffle, prepares the following track and reloads metadata for the new
                        // one.
                        service.setNextIndex(service.nextPosition);
                        service.queueNextTrack();

                        if (service.position >= 0 && service.position < service.playlist.size()) {
                            service.updateCursorById(service.playlist.get(service.position).id);
                        }

                        service.sendDelayedBroadcast(META_CHANGED);
                        service.scheduleNotificationUpdate();
                    });
                    break;
                case RELEASE_WAKELOCK:
                    // Releases the wake lock that onCompletion took.
                    service.wakeLock.release();
                    break;
                case SERVER_DIED:
                    BackgroundRunner.run(() -> {
                        // While playing, the track that was open when the server died is reported
                        // and removed from the queue; while paused, it is reopened on the new
                        // player.
                        if (service.isPlayingState()) {
                            PlaybackErrorInfo info = (PlaybackErrorInfo) msg.obj;
                            service.broadcastTrackError(info.trackName);
                            service.removeSongById(info.songId);
                        } else {
                            service.openCurrentSong();
                        }
                    });
                    break;
                case AUDIO_FOCUS_CHANGE: {
                    // Any change other than a gain is handled in the switch and returns.
                    int focusChange = msg.arg1;
                    if (focusChange != AudioManager.AUDIOFOCUS_GAIN) {
                        switch (focusChange) {
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                // Lower the volume
                                removeMessages(FADE_UP);
                                sendEmptyMessage(FADE_DOWN);
                                return;
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            case AudioManager.AUDIOFOCUS_LOSS:
                                // Example: a transient loss while playing sets pausedByFocus true,
                                // so playback resumes on gain; a permanent loss sets it false.
                                // When already paused, the flag is left as it is.
                                if (msg.arg1 == AudioManager.AUDIOFOCUS_LOSS) {
                                    Analytics.logEvent(service, "AudioFocus\u4e22\u5931", "");
                                }
                                if (service.isPlayingState()) {
                                    service.pausedByFocus = msg.arg1 == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                                }
                                // pause() hands the pause to BackgroundRunner.
                                service.pause();
                                return;
                            default:
                                return;
                        }
                    }
                    if (!service.isPlayingState() && service.pausedByFocus) {
                        // Resume playback paused by a transient focus loss
                        service.pausedByFocus = false;
                        // Resuming after a transient loss starts from volume 0, so the FADE_UP
                        // that startPlayback sends climbs in 0.01 steps every 10 ms, about 1 s to
                        // full volume.
                        volume = 0.0f;
                        service.player.setVolume(volume);
                        service.playInBackground();
                        break;
                    }
                    // A gain while playing, such as after ducking, fades back up.
                    removeMessages(FADE_DOWN);
                    sendEmptyMessage(FADE_UP);
                    break;
                }
                case FADE_DOWN:
                    // Example: starting from 1.0, it takes 16 steps of 0.05, about 160 ms, to
                    // reach the 0.2 floor.
                    volume -= 0.05f;
                    if (volume > 0.2f) {
                        sendEmptyMessageDelayed(FADE_DOWN, 10L);
                    } else {
                        volume = 0.2f;
                    }
                    service.player.setVolume(volume);
                    break;
                case FADE_UP:
                    // Starting from 0.2, it takes 80 steps of 0.01 at 10 ms each, about 0.8 s, to
                    // reach 1.0.
                    volume += 0.01f;
                    if (volume < 1.0f) {
                        sendEmptyMessageDelayed(FADE_UP, 10L);
                    } else {
                        volume = 1.0f;
                    }
                    service.player.setVolume(volume);
                    break;
                default:
                    break;
            }
        }
    }
}
