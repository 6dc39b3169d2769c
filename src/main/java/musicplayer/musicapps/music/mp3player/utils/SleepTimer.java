package musicplayer.musicapps.music.mp3player.utils;

import a.b.f_2;

import java.util.concurrent.TimeUnit;

public class SleepTimer {

    private static SleepTimer instance;

    private f_2<Long> countdownFlowable;
    private a.b.j.a_2<Boolean> runningSubject;

    private boolean running;

    public boolean stopAfterCurrent = false;

    private int remainingSeconds = 0;


    private SleepTimer() {
        runningSubject = a.b.j.a_2.a();
        countdownFlowable = runningSubject.b(running -> SleepTimer.this.running = running)
                .f(aBoolean -> a.b.m.a(1L, TimeUnit.SECONDS)
                        .a((a.b.e.j<Long>) aBoolean1 -> running)
                        .e(aLong -> remainingSeconds - aLong)
                        .g()
                        .a(1L)
                        .b(aLong -> {
                            // Reaching -1 stops the timer by itself.
                            if (aLong == -1) {
                                stop();
                            }
                        }))
                .a(a.b.a_2.LATEST)
                .g();
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    public f_2<Long> getCountdown() {
        return countdownFlowable;
    }

    public void start(int seconds, boolean afterCurrent) {
        // Set before emitting true, so the countdown started by that emission counts from the new
        // value.
        this.remainingSeconds = seconds;
        stopAfterCurrent = afterCurrent;
        runningSubject.a_(true);
    }

    public void stop() {
        // Cleared directly as well as through the subject, so isRunning is false immediately.
        running = false;
        runningSubject.a_(false);
    }

    public boolean isRunning() {
        return running;
    }
}
