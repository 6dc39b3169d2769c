package musicplayer.musicapps.music.mp3player.tasks;

import android.util.Log;

import java.util.concurrent.Executors;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs work off the main thread, one task after another on a single background thread, in the
 * order it was handed in: a service command queued after the player is built finds it built.
 * run does the work; execute and runAsync are its other spellings. The returned Disposable
 * drops a task that has not started yet; an error is logged and ends only that task.
 */
public final class BackgroundRunner {

    private static final String TAG = "BackgroundRunner";

    private static final Scheduler SCHEDULER = Schedulers.from(Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    }));

    private BackgroundRunner() {
    }

    public static Disposable run(Action action) {
        return Completable.fromAction(action)
                .subscribeOn(SCHEDULER)
                .subscribe(() -> {
                }, e -> Log.e(TAG, "Background task failed", e));
    }

    public static Disposable execute(Action action) {
        return run(action);
    }

    public static Disposable runAsync(Action action) {
        return run(action);
    }
}
