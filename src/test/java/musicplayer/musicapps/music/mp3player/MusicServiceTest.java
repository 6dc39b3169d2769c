/*
 * Each test starts a fresh MusicService with four library songs of 60000 ms each. It drives the
 * service through MusicServiceClient calls, binder calls, command intents, broadcasts and touch
 * events, then checks playback state, the queue, broadcasts, the notification and saved
 * preferences. Client calls run on a worker thread while the test thread keeps idling the main
 * looper. drain then waits for the work a call queued on BackgroundRunner and on the RxJava single
 * scheduler. pumpUntil and advanceUntil share waitFor and differ only in how much looper time
 * passes per step; both fail after 60 s of real time. tearDown unbinds and destroys the service,
 * so the next startService works with a new instance.
 */
package musicplayer.musicapps.music.mp3player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import musicplayer.musicapps.music.mp3player.activities.EqualizerActivity;
import musicplayer.musicapps.music.mp3player.activities.LockScreenActivity;
import musicplayer.musicapps.music.mp3player.helpers.PlayMode;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.provider.MusicContract;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.utils.GestureController;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils.PlaySource;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;
import musicplayer.musicapps.music.mp3player.utils.SleepTimer;

/**
 * MusicService as the app runs it: created by the system, bound through MusicServiceClient, fed with
 * command intents. Robolectric creates no service for bindService, so the test registers the
 * service's binder; the player's MediaPlayer plays the registered files on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * Service actions and broadcasts are this prefix followed by a short name such as "next" or
     * "playstatechanged".
     */
    private static final String PKG = "musicplayer.musicapps.music.mp3player.";

    private Application app;
    private ServiceController<MusicService> controller;
    private MusicService service;
    private IMusicService binder;
    private MusicServiceClient.ServiceToken token;

    /**
     * Works like Runnable but lets lambdas throw checked exceptions, such as those declared by the
     * binder's methods.
     */
    private interface Call {
        void run() throws Exception;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before startService, so the service is created with them
        // in place.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The tests rely on ids 1 to 4 lying at /sdcard/Music/<id>.mp3 with a length of 60000 ms.
        for (int id = 1; id <= 4; id++) {
            addSong(id, 60000);
        }
        startService();
    }

    @After
    public void tearDown() {
        stopService();
    }

    private void addSong(long id, int duration) {
        addSong(id, duration, "/sdcard/Music/" + id + ".mp3");
    }

    /**
     * Registers a song in two places. The row goes into the app's Tracks provider, where the
     * service looks songs up. The same path goes into ShadowMediaPlayer, so the player can open it
     * with the given duration and no preparation delay.
     */
    private void addSong(long id, int duration, String path) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", "Song " + id);
        v.put("artist", "Artist");
        v.put("album", "Album");
        v.put("_data", path);
        v.put("album_id", 1);
        v.put("artist_id", 1);
        v.put("duration", duration);
        app.getContentResolver().insert(MusicContract.Tracks.contentUri, v);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private void startService() {
        // create() runs only onCreate; onStartCommand runs later, when command() or a test hands
        // an intent to the controller.
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        // The same binder is wrapped for direct binder calls and given to the shadow, so that
        // bindService delivers this instance to MusicServiceClient.
        IBinder serviceBinder = service.onBind(null);
        binder = IMusicService.Stub.asInterface(serviceBinder);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), serviceBinder);
        // waits for this service's own connection: an earlier test's binding may still be there
        java.util.concurrent.atomic.AtomicBoolean connected = new java.util.concurrent.atomic.AtomicBoolean();
        // The returned token is what stopService later passes to unbindFromService.
        token = MusicServiceClient.bindToService(app, new android.content.ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                connected.set(true);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // drain lets the background work started by onCreate finish; pumpUntil then idles the main
        // looper until this connection's callback has run.
        drain();
        pumpUntil(connected::get);
    }

    private void stopService() {
        MusicServiceClient.unbindFromService(token);
        controller.destroy();
        // Waits for the background work queued during destroy, so it does not run into the next
        // test's service.
        drain();
    }

    /** Runs call on another thread, as the screens do, while the main looper serves the player. */
    private static void call(Call call) {
        // An exception from call ends the worker thread as an IllegalStateException; call itself
        // still returns normally once the thread is gone.
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        // The test thread keeps idling the main looper until the worker ends, so anything the call
        // posts there runs meanwhile.
        pumpUntil(() -> !thread.isAlive());
    }

    /** Waits for the service's background work queued so far. */
    private static void drain() {
        // One count-down comes from a task on BackgroundRunner and one from an action on
        // Schedulers.single, which runs its tasks one at a time in order. Both reaching zero means
        // each executor has got past the marker queued here.
        CountDownLatch done = new CountDownLatch(2);
        BackgroundRunner.run(done::countDown);
        Completable.fromAction(done::countDown).subscribeOn(Schedulers.single()).subscribe();
        pumpUntil(() -> done.getCount() == 0);
    }

    private static void pumpUntil(BooleanSupplier condition) {
        // A step of 0 runs only the main looper tasks already due, without moving its clock.
        waitFor(condition, 0);
    }

    /** Lets time pass on the main looper's clock, 50 ms at a time, until condition holds. */
    private static void advanceUntil(BooleanSupplier condition) {
        waitFor(condition, 50);
    }

    private static void waitFor(BooleanSupplier condition, long stepMillis) {
        // The limit is real time, 60 s, whatever the looper clock does.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            // idleFor moves the main looper's clock on by stepMillis and runs every task due by
            // then; the 5 ms sleep gives the worker and background threads time between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs call like call, then waits for the background work it queued. */
    private static void run(Call call) {
        call(call);
        drain();
    }

    private boolean playing(long id) {
        // Both must hold: a paused player on the right song does not count as playing.
        return service.isPlayingState() && service.getCurrentId() == id;
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from the newest intent, so the most recent broadcast of that action is returned,
        // or null if there is none.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private void command(String action) {
        // The "Sender" extra marks the command as coming from the notification; startCommand is
        // called with flags 0 and start id 1.
        Intent intent = new Intent(PKG + action).setClass(app, MusicService.class).putExtra("Sender", "Notification");
        controller.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void playsQueueWithTransportControlsAndMovesOnAtCompletion() throws Exception {
        // Queue {1, 2, 3} starts at position 0, so song 1 plays.
        run(() -> MusicServiceClient.playAll(app, new long[]{1, 2, 3}, 0, -1L, PlaySource.NA, false));
        assertTrue(playing(1));
        run(() -> MusicServiceClient.seek(1500));
        // The position is polled rather than read once, since the seek lands through the main
        // looper.
        pumpUntil(() -> MusicServiceClient.position() == 1500);

        run(MusicServiceClient::playOrPause);
        assertFalse(service.isPlayingState());
        // during a call audio focus is refused and nothing plays
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The refused response stays in force until the test sets it back to granted two steps
        // later.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        run(MusicServiceClient::play);
        assertFalse(service.isPlayingState());
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        run(MusicServiceClient::playOrPause);
        assertTrue(playing(1));
        run(MusicServiceClient::next);
        assertTrue(playing(2));
        run(() -> MusicServiceClient.previous(app, true));
        assertTrue(playing(1));

        // at the end of song 1 song 2 plays; the end of song 3 ends the queue
        run(() -> MusicServiceClient.seek(59000));
        advanceUntil(() -> playing(2));
        // Position 2 of {1, 2, 3} is song 3, the last one, so its completion stops playback and
        // leaves 3 as the current song.
        run(() -> MusicServiceClient.setQueuePosition(2));
        run(() -> MusicServiceClient.seek(59000));
        advanceUntil(() -> !service.isPlayingState());
        assertEquals(3, service.getCurrentId());

        run(binder::stop);
        // After stop the client reports position 0.
        assertEquals(0, MusicServiceClient.position());
    }

    @Test
    public void previousWithEveryFileOfTheQueueDeletedStops() {
        run(() -> MusicServiceClient.playAll(app, new long[]{1, 2, 3}, 0, -1L, PlaySource.NA, false));
        // the files are deleted, so the player can open none of them
        for (int id = 1; id <= 3; id++) {
            // Each path now makes the shadow player throw an IOException when it is opened.
            // previous must then give up and stop, rather than keep stepping through the queue.
            ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/" + id + ".mp3"), new IOException("deleted"));
        }
        run(() -> MusicServiceClient.previous(app, true));
        assertFalse(service.isPlayingState());
    }

    @Test
    public void editsQueueAndPlayModes() throws Exception {
        run(() -> MusicServiceClient.playAll(app, new long[]{1, 2}, 0, -1L, PlaySource.NA, false));
        // playNext puts 3 right after the current song 1, giving {1, 3, 2}; addToQueue then
        // appends 4.
        run(() -> MusicServiceClient.playNext(app, new long[]{3}, -1L, PlaySource.NA));
        run(() -> MusicServiceClient.addToQueue(app, new long[]{4}, -1L, PlaySource.NA));
        assertArrayEquals(new long[]{1, 3, 2, 4}, binder.getQueue());
        // a track already queued after the current one is not queued twice
        run(() -> MusicServiceClient.enqueue(app, new long[]{3}, -1L, PlaySource.NA));
        assertArrayEquals(new long[]{1, 3, 2, 4}, binder.getQueue());

        // Moving index 3 (song 4) to index 0 gives {4, 1, 3, 2}; the queue position follows the
        // playing song 1 to index 1.
        run(() -> MusicServiceClient.moveQueueItem(3, 0));
        assertArrayEquals(new long[]{4, 1, 3, 2}, binder.getQueue());
        assertEquals(1, binder.getQueuePosition());
        // The argument is a track id: song 3 is removed from {4, 1, 3, 2}, while song 2, which sat
        // at index 3, stays.
        run(() -> binder.removeTrack(3));
        assertArrayEquals(new long[]{4, 1, 2}, binder.getQueue());
        assertEquals(1, binder.getQueuePosition());

        // Repeat mode 1 reads back as LOOP_ONE. Each cycle then steps to LOOP_ALL and then
        // SHUFFLE_ALL, which reports shuffle 1 and repeat 2.
        run(() -> binder.setRepeatMode(1));
        assertEquals(PlayMode.LOOP_ONE.ordinal(), binder.getPlayMode());
        run(binder::cyclePlayMode);
        assertEquals(PlayMode.LOOP_ALL.ordinal(), binder.getPlayMode());
        run(binder::cyclePlayMode);
        assertEquals(PlayMode.SHUFFLE_ALL.ordinal(), binder.getPlayMode());
        assertEquals(1, binder.getShuffleMode());
        assertEquals(2, binder.getRepeatMode());

        // shuffle plays the two others before the current one again
        run(MusicServiceClient::next);
        // With {4, 1, 2} and song 1 current, two shuffled skips must reach 4 and 2 in some order,
        // so the second id differs from both 1 and the first skip's id.
        long second = service.getCurrentId();
        run(MusicServiceClient::next);
        assertTrue(service.getCurrentId() != 1 && service.getCurrentId() != second);

        run(MusicServiceClient::clearQueue);
        assertEquals(0, binder.getQueueSize());
    }

    @Test
    public void restoresQueuePositionAndModesInANewService() throws Exception {
        // a track queued twice comes back at both positions
        run(() -> MusicServiceClient.playAll(app, new long[]{1, 2, 3, 1}, 1, -1L, PlaySource.NA, false));
        // Starting at position 1 of {1, 2, 3, 1} plays song 2; the restored service must show that
        // song and this repeat mode.
        run(() -> binder.setRepeatMode(2));
        run(() -> MusicServiceClient.seek(1200));
        // Pausing here means the restored service should come back paused.
        run(MusicServiceClient::playOrPause);
        // the state is saved with each broadcast, the queue on a background thread
        advanceUntil(() -> app.getSharedPreferences("Service", 0).getLong("seekpos", 0) == 1200
                && queueRows() == 4);
        // Stopping waits until the seek position 1200 and all four queue rows are saved, so the
        // new service has that state to restore.
        stopService();

        // Clearing old broadcasts makes the later "queuereloaded" check see only the new service's
        // broadcast.
        shadowOf(app).clearBroadcastIntents();
        startService();
        advanceUntil(() -> lastBroadcast(PKG + "queuereloaded") != null);
        assertArrayEquals(new long[]{1, 2, 3, 1}, binder.getQueue());
        assertEquals(1, binder.getQueuePosition());
        assertEquals(2, binder.getAudioId());
        assertEquals(2, binder.getRepeatMode());
        assertEquals(1200, MusicServiceClient.position());
        assertFalse(service.isPlayingState());
    }

    private int queueRows() {
        try (Cursor c = app.getContentResolver().query(MusicContract.PlaybackQueue.contentUri, null, null, null, null)) {
            // One row per queued entry, so the duplicated song 1 makes four rows for {1, 2, 3, 1}.
            return c.getCount();
        }
    }

    @Test
    public void broadcastsStatePostsNotificationAndTakesCommands() throws Exception {
        run(() -> MusicServiceClient.playAll(app, new long[]{1, 2}, 0, -1L, PlaySource.NA, false));
        // Polled, because the state broadcast can go out after further looper time.
        advanceUntil(() -> lastBroadcast(PKG + "playstatechanged") != null);
        assertTrue(lastBroadcast(PKG + "playstatechanged").getBooleanExtra("playing", false));
        Intent meta = lastBroadcast(PKG + "metachanged");
        assertEquals(1, meta.getLongExtra("id", -1));
        assertEquals("Song 1", meta.getStringExtra("track"));
        assertEquals("/sdcard/Music/1.mp3", ((Song) meta.getParcelableExtra("song")).path);
        // Besides the app's own action, the service also sends the com.android.music.metachanged
        // broadcast.
        assertNotNull(lastBroadcast("com.android.music.metachanged"));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification is built from the app's notification_layout.
        assertEquals(R.layout.notification_layout, notification.contentView.getLayoutId());
        // The media session and its metadata are private, so they are read by reflection; the
        // check waits until the session has both metadata and a playback state.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        Object sessionImpl = ReflectionHelpers.getField(session, "mImpl");
        advanceUntil(() -> ReflectionHelpers.getField(sessionImpl, "mMetadata") != null
                && session.getController().getPlaybackState() != null);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, session.getController().getPlaybackState().getState());
        MediaMetadataCompat metadata = ReflectionHelpers.getField(sessionImpl, "mMetadata");
        assertEquals("Song 1", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));

        // the headset button reaches the service as a command through the manifest's receiver
        shadowOf(app).clearStartedServices();
        // Clearing the started services first makes getNextStartedService return the intent that
        // the manifest receiver sends for this key. The shadow only records that intent, so the
        // test passes it to the controller itself.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        shadowOf(Looper.getMainLooper()).idle();
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        drain();
        // The headset hook press toggles playback, so the song that was playing is now paused.
        assertFalse(service.isPlayingState());
        // The "next" command starts song 2 even though playback was paused.
        command("next");
        drain();
        assertTrue(playing(2));
        // close_notification stops playback and takes the notification away.
        command("close_notification");
        drain();
        assertFalse(service.isPlayingState());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(10010));
    }

    @Test
    public void screenOffWhilePlayingOpensTheLockScreenWhoseControlsDriveThePlayer() {
        run(() -> MusicServiceClient.playAll(app, new long[]{1, 2}, 0, -1L, PlaySource.NA, false));
        // A screen-off while playing makes the service start LockScreenActivity; the shadow
        // records the intent instead of launching it, so the test builds the activity from that
        // intent.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<LockScreenActivity> lockScreen = Robolectric.buildActivity(LockScreenActivity.class, intent).setup();
        LockScreenActivity activity = lockScreen.get();
        // The lock screen's buttons reach the player through the client, so the effect is awaited
        // by pumping the looper.
        activity.findViewById(R.id.iv_btn_next).performClick();
        pumpUntil(() -> playing(2));
        activity.findViewById(R.id.iv_btn_play_pause).performClick();
        pumpUntil(() -> !service.isPlayingState());

        // The user_present broadcast makes the lock screen finish itself.
        app.sendBroadcast(new Intent(PKG + "user_present"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        lockScreen.destroy();
    }

    @Test
    public void switchingBetweenTheLocalAndOnlinePlayersHandsOverTheSleepTimer() {
        // a fresh process registers the receivers once
        ReflectionHelpers.setStaticField(PlayerEvents.class, "registered", false);
        // The static flag was reset first, so registerReceivers registers again within this test's
        // application.
        PlayerEvents.registerReceivers();
        AppPreferences prefs = AppPreferences.getInstance(app);

        // the online player's sleep timer moves to the service when local playback starts
        prefs.setPlayerType(1);
        // The countdown subscription stays open while the player type is 1, as the online player's
        // would.
        Disposable onlinePlayer = SleepTimer.getInstance().getCountdown().subscribe();
        SleepTimer.getInstance().start(600, false);
        run(() -> MusicServiceClient.playAll(app, new long[]{1}, 0, -1L, PlaySource.NA, false));
        // Player type 0 and a large remaining time together show that the timer started above
        // moved to the service instead of being dropped.
        advanceUntil(() -> prefs.getPlayerType() == 0 && MusicServiceClient.getSleepTimerRemaining() > 500000);

        // when the online player starts, the service stops and its timer moves to the online one
        SleepTimer.getInstance().stop();
        prefs.setPlayerType(1);
        // A local broadcast of the type change makes the service stop playing and hand its timer
        // back.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(PKG + "player_type_change"));
        advanceUntil(() -> !service.isPlayingState() && SleepTimer.getInstance().isRunning());
        // Stopping the timer and disposing the subscription keep the countdown from carrying into
        // later tests.
        SleepTimer.getInstance().stop();
        onlinePlayer.dispose();
    }

    @Test
    public void miniPlayerGesturesSkipAndToggle() {
        run(() -> MusicServiceClient.playAll(app, new long[]{1, 2}, 0, -1L, PlaySource.NA, false));
        View view = new View(app);
        // The controller is attached to a plain view; the swipes and taps below are fed to it
        // directly.
        new GestureController().attach(view);

        // A leftward swipe of 300 px skips to song 2 and a rightward one returns to song 1; the
        // two taps 100 ms apart on the event clock pause playback.
        swipe(view, -300);
        pumpUntil(() -> playing(2));
        swipe(view, 300);
        pumpUntil(() -> playing(1));
        tap(view, 0);
        tap(view, 100);
        pumpUntil(() -> !service.isPlayingState());
    }

    /**
     * Presses at (500, 300), moves halfway, and releases dx pixels away, with the events 10 ms
     * apart.
     */
    private static void swipe(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500 + dx / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
    }

    private static void tap(View view, long delay) {
        // delay shifts only the event timestamps; no real time passes between taps.
        long t = SystemClock.uptimeMillis() + delay;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 500, 300, 0));
    }

    @Test
    public void equalizerScreenSwitchesTheEqualizerOfThePlayersSession() {
        run(() -> MusicServiceClient.playAll(app, new long[]{1}, 0, -1L, PlaySource.NA, false));
        ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class).setup();
        View enabled = screen.get().findViewById(R.id.equalizer_enabled);
        // Each click toggles the switch; the service's equalizer holds an effect while it is on
        // and none after the second click.
        enabled.performClick();
        drain();
        assertNotNull(ReflectionHelpers.getField(service.equalizer, "effect"));
        enabled.performClick();
        drain();
        assertNull(ReflectionHelpers.getField(service.equalizer, "effect"));
        screen.destroy();
    }

    @Test
    public void sleepTimerPausesAfterTimeOrAfterTheSongAndPlayedTimeAddsUp() {
        run(() -> MusicServiceClient.playAll(app, new long[]{1, 2}, 0, -1L, PlaySource.NA, false));
        // Right after start the remaining time lies above 0 and at most 300; once the timer runs
        // out, playback pauses and the remaining time turns negative.
        run(() -> MusicServiceClient.startSleepTimer(300));
        long remaining = MusicServiceClient.getSleepTimerRemaining();
        assertTrue(remaining > 0 && remaining <= 300);
        advanceUntil(() -> !service.isPlayingState());
        assertTrue(MusicServiceClient.getSleepTimerRemaining() < 0);

        run(MusicServiceClient::play);
        run(() -> MusicServiceClient.seek(59000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // After the seek leaves 1 s of song 1, a timer of -1 pauses once the current song ends.
        // Completion has moved on to song 2, so the player pauses there.
        run(() -> MusicServiceClient.startSleepTimer(-1));
        advanceUntil(() -> !service.isPlayingState());
        assertEquals(2, service.getCurrentId());

        long before = MusicServiceClient.getTotalPlayedTime();
        run(MusicServiceClient::play);
        long start = System.currentTimeMillis();
        // Over 1100 ms of real time must add at least 1 to the total played time, both as reported
        // and as saved under "played_time".
        pumpUntil(() -> System.currentTimeMillis() - start > 1100);
        run(MusicServiceClient::playOrPause);
        assertTrue(MusicServiceClient.getTotalPlayedTime() >= before + 1);
        assertTrue(app.getSharedPreferences("Service", 0).getLong("played_time", 0) >= before + 1);
    }

    @Test
    public void opensAFilePathOrMediaStoreUriAndPlaysIt() throws Exception {
        run(() -> MusicServiceClient.playAll(app, new long[]{1, 2}, 0, -1L, PlaySource.NA, false));
        run(MusicServiceClient::clearQueue);
        // After the queue is cleared, the path of library song 3 opens that song alone, as a
        // one-item queue.
        run(() -> MusicServiceClient.openFile("/sdcard/Music/3.mp3"));
        run(MusicServiceClient::play);
        assertTrue(playing(3));
        assertArrayEquals(new long[]{3}, binder.getQueue());

        // a MediaStore URI plays the library song with that file, under the library's id
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, "Shared.mp3");
        // A MediaStore row inserted with only a display name gets a file path. Library song 9 is
        // added with that path, so the URI resolves to song 9; the URI itself is also registered
        // with the shadow player so it can be opened.
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            addSong(9, 60000, c.getString(0));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        run(() -> MusicServiceClient.openFile(uri.toString()));
        run(MusicServiceClient::play);
        assertTrue(playing(9));
        assertArrayEquals(new long[]{9}, binder.getQueue());
    }
}
