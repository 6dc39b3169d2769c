package musicplayer.musicapps.music.mp3player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils.PlaySource;

/**
 * The static client of MusicService: screens bind to the service through it, and each call is
 * handed on to the service's binder. While no service is connected, calls do nothing and getters
 * return their "nothing" value.
 */
public class MusicServiceClient {

    // The service's mode and enqueue action values (MusicService).
    private static final int SHUFFLE_NORMAL = 1;
    private static final int ENQUEUE_NEXT = 2;
    private static final int ENQUEUE_LAST = 3;

    private static IMusicService service;
    private static int bindCount;

    public static final class ServiceToken {
        private final Context context;
        private final ServiceConnection connection;

        private ServiceToken(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    private static final class Connection implements ServiceConnection {
        private final ServiceConnection callback;

        private Connection(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IMusicService.Stub.asInterface(binder);
            if (callback != null) {
                callback.onServiceConnected(name, binder);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (callback != null) {
                callback.onServiceDisconnected(name);
            }
            service = null;
        }
    }

    /**
     * Binds through the application context, so the binding does not hold on to an activity.
     * Returns null when the service cannot be bound.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        Context app = context.getApplicationContext();
        Connection connection = new Connection(callback);
        if (!app.bindService(new Intent(app, MusicService.class), connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        bindCount++;
        return new ServiceToken(app, connection);
    }

    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            return;
        }
        token.context.unbindService(token.connection);
        if (--bindCount == 0) {
            service = null;
        }
    }

    public static boolean isConnected() {
        return service != null;
    }

    /**
     * Replaces the queue with list and plays from position. forceShuffle turns shuffle on and
     * starts at a random entry.
     */
    public static void playAll(Context context, long[] list, int position, long sourceId, PlaySource sourceType, boolean forceShuffle) {
        if (list == null || list.length == 0 || service == null) {
            return;
        }
        try {
            if (forceShuffle) {
                service.setShuffleMode(SHUFFLE_NORMAL);
            }
            service.open(list, forceShuffle ? -1 : position, sourceId, sourceType.code);
            service.play();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void playAll(Context context, List<Song> songs, int position, long sourceId, PlaySource sourceType, boolean forceShuffle) {
        long[] list = new long[songs.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = songs.get(i).id;
        }
        playAll(context, list, position, sourceId, sourceType, forceShuffle);
    }

    public static void play(Context context, long[] list, int position, long sourceId, PlaySource sourceType, boolean forceShuffle) {
        playAll(context, list, position, sourceId, sourceType, forceShuffle);
    }

    public static void playNext(Context context, long[] list, long sourceId, PlaySource sourceType) {
        enqueue(list, ENQUEUE_NEXT, sourceId, sourceType);
    }

    public static void enqueue(Context context, long[] list, long sourceId, PlaySource sourceType) {
        enqueue(list, ENQUEUE_LAST, sourceId, sourceType);
    }

    public static void addToQueue(Context context, long[] list, long sourceId, PlaySource sourceType) {
        enqueue(context, list, sourceId, sourceType);
    }

    private static void enqueue(long[] list, int action, long sourceId, PlaySource sourceType) {
        if (list == null || list.length == 0 || service == null) {
            return;
        }
        try {
            service.enqueue(list, action, sourceId, sourceType.code);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void clearQueue() {
        if (service == null) {
            return;
        }
        try {
            service.removeTracks(0, Integer.MAX_VALUE);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The queued song ids in play order; empty while no service is connected.
     */
    public static long[] getQueue() {
        if (service == null) {
            return new long[0];
        }
        try {
            return service.getQueue();
        } catch (RemoteException e) {
            e.printStackTrace();
            return new long[0];
        }
    }

    /**
     * The index of the current song in the queue, -1 when there is none.
     */
    public static int getQueuePosition() {
        if (service == null) {
            return -1;
        }
        try {
            return service.getQueuePosition();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Plays the queue entry at index.
     */
    public static void setQueuePosition(int index) {
        if (service == null) {
            return;
        }
        try {
            service.setQueuePosition(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void moveQueueItem(int from, int to) {
        if (service == null) {
            return;
        }
        try {
            service.moveQueueItem(from, to);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void openFile(String path) {
        if (service == null) {
            return;
        }
        try {
            service.openFile(path);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void play() {
        if (service == null) {
            return;
        }
        try {
            service.play();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void playOrPause() {
        if (service == null) {
            return;
        }
        try {
            if (service.isPlaying()) {
                service.pause();
            } else {
                service.play();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void next() {
        if (service == null) {
            return;
        }
        try {
            service.next();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void next(Context context) {
        next();
    }

    public static void previous(Context context, boolean force) {
        if (service == null) {
            return;
        }
        try {
            service.prev(force);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void seek(long position) {
        if (service == null) {
            return;
        }
        try {
            service.seek(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The playback position in ms, 0 when nothing is prepared.
     */
    public static long position() {
        if (service == null) {
            return 0L;
        }
        try {
            return service.position();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * ms > 0 pauses after that many ms, ms < 0 at the end of the current song, 0 cancels.
     */
    public static void startSleepTimer(long ms) {
        if (service == null) {
            return;
        }
        try {
            service.setSleepTimer(ms);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sleep timer's time left in ms; negative when no timer runs.
     */
    public static long getSleepTimerRemaining() {
        if (service == null) {
            return -1L;
        }
        try {
            return service.getSleepTimerRemaining();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    public static long getSleepTimeRemaining() {
        return getSleepTimerRemaining();
    }

    /**
     * Seconds of playback counted over all sessions.
     */
    public static long getTotalPlayedTime() {
        if (service == null) {
            return 0L;
        }
        try {
            return service.getPlayedTime();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Reloads the current song's tags from the library after they were edited.
     */
    public static void refreshMetadata() {
        if (service == null) {
            return;
        }
        try {
            service.updateCurrentSong();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The player applies the equalizer settings again.
     */
    public static void reloadEffects() {
        if (service == null) {
            return;
        }
        try {
            service.reloadEffects();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * After the service restored its queue, its notification shows the restored song.
     */
    public static void onQueueReloaded() {
        if (service == null) {
            return;
        }
        try {
            service.postForegroundNotification();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the service's media session active while it reports playback.
     */
    public static void setPlayerInfoFlag(boolean playing) {
        if (service == null) {
            return;
        }
        try {
            service.setMediaSessionActive(playing);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
