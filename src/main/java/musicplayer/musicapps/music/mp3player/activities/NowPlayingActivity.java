/*
 * The previous and next buttons forward to MusicServiceClient through BackgroundRunner. The art,
 * title, artist and play button follow the player through QuickControlsFragment.follow. Every song
 * that PlayerEvents.songSubject emits is checked against the favourites playlist on the io
 * scheduler, and the icon is updated on the main thread. All subscriptions share one
 * CompositeDisposable, which is cleared in onDestroy.
 */
package musicplayer.musicapps.music.mp3player.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.subfragments.QuickControlsFragment;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.PlaylistBackup;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;

/**
 * The playing song with its art, and the controls to go back, pause or play, and go on, and to add
 * the song to the favourites or take it out.
 */
public class NowPlayingActivity extends BaseActivity {

    /**
     * Holds the quick-controls, song and favourite-tap subscriptions, so one clear stops all of
     * them from touching views after destroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        // true is passed as the force argument of MusicServiceClient.previous.
        findViewById(R.id.previous).setOnClickListener(v -> BackgroundRunner.run(() -> MusicServiceClient.previous(this, true)));
        findViewById(R.id.next).setOnClickListener(v -> BackgroundRunner.run(() -> MusicServiceClient.next()));
        QuickControlsFragment.follow(disposables, (ImageView) findViewById(R.id.album_art), (TextView) findViewById(R.id.song_title),
                (TextView) findViewById(R.id.song_artist), (Button) findViewById(R.id.play_pause));
        ImageView favourite = (ImageView) findViewById(R.id.favourite);
        favourite.setOnClickListener(v -> onFavouriteClicked(favourite));
        // LATEST keeps only the newest song while a playlist lookup is still running, so a quick
        // run of skips checks at most the latest song after the current lookup.
        disposables.add(PlayerEvents.songSubject.toFlowable(BackpressureStrategy.LATEST)
                .observeOn(Schedulers.io()).map(this::isFavourite)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(added -> showFavourite(favourite, added), e -> e.printStackTrace()));
    }

    /**
     * Adds the playing song to the favourites, or takes it out when it is in them already.
     */
    private void onFavouriteClicked(ImageView favourite) {
        // The song is read at tap time, so the toggle acts on that song even if playback moves on
        // during the lookup. With no current song, the tap does nothing.
        Song song = PlayerEvents.currentSong;
        if (song == null) return;
        // Membership is queried again rather than read from the icon, so a stale icon cannot
        // invert the action.
        disposables.add(Single.fromCallable(() -> isFavourite(song))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(added -> {
                    if (added) {
                        PlaylistBackup.removeFromFavourites(this, song.path);
                    } else {
                        PlaylistBackup.addToFavourites(this, song.path);
                    }
                    // The icon is flipped from the queried state without a second lookup.
                    showFavourite(favourite, !added);
                }, e -> e.printStackTrace()));
    }

    private boolean isFavourite(Song song) {
        // The favourites playlist id is looked up on each call. Both callers run this off the main
        // thread.
        return PlaylistStore.isInPlaylist(song.path, PlaylistStore.getFavouritePlaylistId(this));
    }

    private void showFavourite(ImageView favourite, boolean added) {
        // The drawable and its tint both change with the state: the highlight colour when the song
        // is in the favourites, the icon colour when it is not.
        favourite.setImageResource(added ? R.drawable.ic_song_favourite_added : R.drawable.ic_song_favourite_add);
        favourite.setColorFilter(added ? ThemeUtils.getHighlightColor(this) : ThemeUtils.getIconColor(this));
    }

    @Override
    protected void onDestroy() {
        // Disposed before super.onDestroy, so no pending result reaches showFavourite on a
        // destroyed screen.
        disposables.clear();
        super.onDestroy();
    }
}
