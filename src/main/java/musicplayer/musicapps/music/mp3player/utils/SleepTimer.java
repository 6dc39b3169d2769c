/*
 * Process-wide countdown driven by a BehaviorSubject of running flags. start stores the seconds
 * and emits true, and stop emits false. getCountdown exposes one shared stream of remaining
 * seconds, which calls stop once the count passes zero.
 */
package musicplayer.musicapps.music.mp3player.utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

public class SleepTimer {

    private static SleepTimer instance;

    private Flowable<Long> countdownFlowable;
    private BehaviorSubject<Boolean> runningSubject;

    private boolean running;

    public boolean stopAfterCurrent = false;

    private int remainingSeconds = 0;


    private SleepTimer() {
        runningSubject = BehaviorSubject.create();
        // Each flag emission restarts a one-second interval through switchMap. Ticks pass only
        // while running is true, and each one maps to remainingSeconds minus the tick index, so
        // start(3) yields 3, 2, 1, 0 and then -1, which calls stop. Note that doOnNext sets
        // running to true only while something subscribes to getCountdown, whereas stop clears it
        // directly.
        countdownFlowable = runningSubject.doOnNext(running -> SleepTimer.this.running = running)
                .switchMap(aBoolean -> Observable.interval(1L, TimeUnit.SECONDS)
                        .filter(tick -> running)
                        .map(aLong -> remainingSeconds - aLong)
                        .share()
                        .retry(1L)
                        .doOnNext(aLong -> {
                            if (aLong == -1) {
                                stop();
                            }
                        }))
                .toFlowable(BackpressureStrategy.LATEST)
                .share();
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    public Flowable<Long> getCountdown() {
        return countdownFlowable;
    }

    public void start(int seconds, boolean afterCurrent) {
        this.remainingSeconds = seconds;
        stopAfterCurrent = afterCurrent;
        runningSubject.onNext(true);
    }

    public void stop() {
        running = false;
        runningSubject.onNext(false);
    }

    public boolean isRunning() {
        return running;
    }
}
