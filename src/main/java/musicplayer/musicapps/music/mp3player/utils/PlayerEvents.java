/*
 * Holds app-wide playback state in static fields and RxJava subjects, filled from the app's
 * broadcasts. registerReceivers does its setup once and subscribes to three streams. Player-state
 * broadcasts update the position, play flag and song, and every such intent is re-emitted on
 * intentSubject. A global player_type_change broadcast forces the stored player type back to 0 and
 * repeats the change locally. That local broadcast hands playback and the remaining sleep time
 * between the YouTube player and the music service.
 */
package musicplayer.musicapps.music.mp3player.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;

import com.cantrowitz.rxbroadcast.RxBroadcast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.events.DeleteSongs;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.ads.AdPlacement;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;

public class PlayerEvents {

    private static boolean registered;

    /**
     * Integer.MIN_VALUE means no state broadcast carrying extras has arrived yet.
     */
    public static int currentPosition = Integer.MIN_VALUE;
    public static boolean isPlaying;
    public static Song currentSong;
    public static int currentSongId;
    public static String currentTitle;

    public static List<String> playlistSongs;
    public static boolean queueReloaded;


    public static final Map<Long, Long> songDurations = new HashMap<>();

    /**
     * Carries (position, playing) pairs; one is emitted on a new thread for each state broadcast
     * that has extras.
     */
    public static PublishSubject<Pair<Integer, Boolean>> playerInfoSubject = PublishSubject.create();
    // intent
    public static PublishSubject<Intent> intentSubject = PublishSubject.create();
    // song
    public static BehaviorSubject<Song> songSubject = BehaviorSubject.create();
    // float
    public static PublishSubject<Float> floatSubject = PublishSubject.create();
    // boolean pair
    public static PublishSubject<Pair<Boolean, Boolean>> booleanPairSubject = PublishSubject.create();

    public static PublishSubject<AdPlacement> adReadySubject = PublishSubject.create();
    public static PublishSubject<DeleteSongs> deleteRequests = PublishSubject.create();

    public static PublishSubject<Boolean> cacheClearSubject = PublishSubject.create();
    /**
     * This and the next field point at the same subject as cacheClearSubject, so an emission on
     * any of the three names reaches subscribers of all three.
     */
    public static PublishSubject<Boolean> songCoverChangedSubject = cacheClearSubject;
    public static PublishSubject<Boolean> coverChangedSubject = cacheClearSubject;


    public static int playerTypeChanges = 0;
    public static boolean playerTypeReady = false;
    @SuppressLint("CheckResult")
    public static void registerReceivers() {
        // registered is set only after all three subscriptions exist, so later calls do nothing.
        // The returned Disposables are discarded, which is why CheckResult is suppressed, and
        // these subscriptions are never disposed here.
        if (!registered) {
            IntentFilter playerFilter = new IntentFilter();
            playerFilter.addAction("musicplayer.musicapps.music.mp3player.playstatechanged");
            playerFilter.addAction("musicplayer.musicapps.music.mp3player.metachanged");
            playerFilter.addAction("musicplayer.musicapps.music.mp3player.refresh");
            playerFilter.addAction("musicplayer.musicapps.music.mp3player.playlistchanged");
            playerFilter.addAction("musicplayer.musicapps.music.mp3player.trackerror");
            playerFilter.addAction("musicplayer.musicapps.music.mp3player.queuechanged");
            playerFilter.addAction("musicplayer.musicapps.music.mp3player.queuereloaded");
            final Context context = AppContext.getInstance().getContext();
            // LATEST keeps only the newest intent when the main thread falls behind. An error
            // logged here ends this subscription, and later broadcasts on this filter are no
            // longer handled.
            RxBroadcast.fromBroadcast(AppContext.getInstance().getContext(), playerFilter)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(intent -> {
                        String action = intent.getAction();
                        Bundle bundle = intent.getExtras();
                        // metachanged and playstatechanged share this handling. Intents without
                        // extras go straight to re-emission.
                        if ("musicplayer.musicapps.music.mp3player.metachanged".equals(action)
                                || "musicplayer.musicapps.music.mp3player.playstatechanged".equals(action)) {
                            if (bundle != null) {

                                // Each update runs on its own new thread, so the field writes and
                                // the emitted pair happen off the main thread and in no fixed
                                // order relative to the song update below.
                                Completable.fromAction(() -> {
                                    // The "id" extra is a long narrowed to int, so values outside
                                    // int range wrap.
                                    currentPosition = (int) bundle.getLong("id");
                                    isPlaying = bundle.getBoolean("playing");
                                    Pair<Integer, Boolean> pair =
                                            Pair.create(currentPosition, isPlaying);
                                    playerInfoSubject.onNext(pair);
                                })
                                        .subscribeOn(Schedulers.newThread())
                                        .subscribe(() -> {}, e -> {
                                            e.printStackTrace();
                                        });

                                Completable.fromAction(() -> {
                                    Song current = bundle.getParcelable("song");
                                    // A broadcast without a song leaves currentSong and
                                    // songSubject on the previous song.
                                    if (current == null) {
                                        return;
                                    }
                                    currentSong = current;

                                    // songSubject is a BehaviorSubject, so anyone who subscribes
                                    // later immediately receives this latest song.
                                    songSubject.onNext(currentSong);
                                })
                                        .subscribeOn(Schedulers.newThread())
                                        .subscribe(() -> {}, Throwable::printStackTrace);

                            }
                        } else if ("musicplayer.musicapps.music.mp3player.queuereloaded".equals(action)) {
                            queueReloaded = true;

                            // Only the local player type 0 is told that the queue was reloaded,
                            // and the call runs through BackgroundRunner.
                            if (AppPreferences.getInstance(context).getPlayerType() == 0) {
                                BackgroundRunner.run(MusicServiceClient::onQueueReloaded);
                            }
                        }
                        // Every action in the filter, including the two handled above, is passed
                        // on here.
                        intentSubject.onNext(intent);
                    }, e -> Logger.log("Session",
                            "PlayerPresenter: Error sending broadcast",
                            e));

            RxBroadcast.fromLocalBroadcast(context,
                    new IntentFilter("musicplayer.musicapps.music.mp3player.player_type_change"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(intent -> {
                        // 该接收器是为了播放器类型切换而注册
                        if (!playerTypeReady) {
                            // Drops type changes that arrive before registration has finished.
                            return;
                        }
                        // For type 0: cue the YouTube video if it is playing, stop its background
                        // playback, release the player manager, then pass any running sleep
                        // countdown to the music service.
                        if (AppPreferences.getInstance(context).getPlayerType() == 0) {

                            if (YoutubePlayerManager.getInstance().getPlayerView(context)
                                    .isPlaying()) {
                                YoutubePlayerManager.getInstance().getPlayerView(context)
                                        .cueCurrentVideo();
                            }

                            YoutubeHelper.stopBackgroundPlayback(context);

                            YoutubePlayerManager.getInstance().release();

                            if (SleepTimer.getInstance().isRunning()) {
                                // first(-1L) takes the next countdown value, or -1 if the stream
                                // completes without one. The seconds are multiplied by 1000 for
                                // the service, so 90 becomes 90000. The local timer is then
                                // restarted with 3 and no stop-after-current.
                                SleepTimer.getInstance().getCountdown()
                                        .first(-1L)
                                        .observeOn(Schedulers.single())
                                        .subscribe(time -> {
                                                    MusicServiceClient.startSleepTimer(time * 1000);
                                                    SleepTimer.getInstance()
                                                            .start(3, false);
                                                },
                                                Throwable::printStackTrace);
                            }

                        } else {
                            // For other types: read the service's remaining sleep time, send a
                            // stop broadcast limited to this app's package, and move that time
                            // into the local SleepTimer.
                            Single.fromCallable(() -> {
                                long time = MusicServiceClient.getSleepTimeRemaining();
                                Intent stopIntent = new Intent("musicplayer.musicapps.music.mp3player.stop");
                                stopIntent.setPackage(context.getPackageName());
                                context.sendBroadcast(stopIntent);
                                return time;
                            })
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(timeMillis -> {
                                        // post to timer
                                        int time = (int) (timeMillis / 1000);
                                        // Milliseconds are cut to whole seconds, so 90500 becomes
                                        // 90. A result of zero or less leaves nothing to carry
                                        // over, so no timer is started.
                                        if (time > 0) {
                                            SleepTimer.getInstance().start(time, false);
                                        }
                                    }, Throwable::printStackTrace);


                        }
                    }, e -> {
                        e.printStackTrace();
                    });

            // The global form of the type-change broadcast resets a non-zero stored type to 0 and
            // resends the change locally, where the receiver above handles it. When the type is
            // already 0 nothing is resent, so the two receivers cannot trigger each other in a
            // loop.
            RxBroadcast.fromBroadcast(context, new IntentFilter("musicplayer.musicapps.music.mp3player.player_type_change"))
                    .observeOn(Schedulers.newThread())
                    .subscribe(intent -> {
                        if (AppPreferences.getInstance(context).getPlayerType() != 0){

                            AppPreferences.getInstance(context).setPlayerType(0);
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("musicplayer.musicapps.music.mp3player.player_type_change"));
                        }
                    }, Throwable::printStackTrace);
            registered = true;
            // From here on the player-type receiver hands playback over between the players.
            playerTypeReady = true;
        }
    }
}
