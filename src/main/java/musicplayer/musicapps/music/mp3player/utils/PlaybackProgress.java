/*
 * A lazily built singleton holds one shared Flowable, so every subscriber shares one upstream
 * chain; with LATEST backpressure, a slow subscriber gets only the newest position.
 */
package musicplayer.musicapps.music.mp3player.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;

/**
 * The local player's position in ms, ticking every 500 ms while PlayerEvents reports playback and
 * silent while paused.
 */
public class PlaybackProgress {
    private static PlaybackProgress instance;

    private final Flowable<Long> progress;

    private PlaybackProgress() {
        // startWith reads PlayerEvents.isPlaying at subscribe time, so a late subscriber starts
        // ticking at once; distinctUntilChanged drops repeated play states so the timer isn't
        // restarted, and switchMap ends the old timer when the state flips.
        progress = PlayerEvents.playerInfoSubject
                .map(info -> info.second)
                .startWith(Observable.fromCallable(() -> PlayerEvents.isPlaying))
                .distinctUntilChanged()
                .switchMap(playing -> playing
                        ? Observable.interval(0L, 500L, TimeUnit.MILLISECONDS).map(tick -> MusicServiceClient.position())
                        : Observable.<Long>empty())
                .toFlowable(BackpressureStrategy.LATEST)
                .share();
    }

    public static synchronized PlaybackProgress getInstance() {
        if (instance == null) {
            instance = new PlaybackProgress();
        }
        return instance;
    }

    public Flowable<Long> observeProgress() {
        return progress;
    }

    public Flowable<Long> observe() {
        return observeProgress();
    }
}
