package musicplayer.musicapps.music.mp3player.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import musicplayer.musicapps.music.mp3player.MusicService2;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;

/**
 * The playing song with its art, and the controls to go back, pause or play, and go on.
 */
public class NowPlayingActivity extends BaseActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private Button playPauseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        ImageView albumArt = (ImageView) findViewById(R.id.album_art);
        TextView title = (TextView) findViewById(R.id.song_title);
        TextView artist = (TextView) findViewById(R.id.song_artist);
        playPauseButton = (Button) findViewById(R.id.play_pause);

        findViewById(R.id.previous).setOnClickListener(v -> BackgroundRunner.run(() -> MusicService2.previous(this, true)));
        findViewById(R.id.next).setOnClickListener(v -> BackgroundRunner.run(() -> MusicService2.next()));
        playPauseButton.setOnClickListener(v -> BackgroundRunner.run(MusicService2::playOrPause));
        showPlaying(PlayerEvents.isPlaying);

        disposables.add(PlayerEvents.songSubject.toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(song -> {
                    title.setText(song.title);
                    artist.setText(song.artist);
                    Glide.with(getApplicationContext()).load(song)
                            .placeholder(R.drawable.ic_music_default_big)
                            .error(R.drawable.ic_music_default_big)
                            .dontAnimate().into(albumArt);
                }, e -> com.google.a.a.a.a.a.a_2.a(e)));
        disposables.add(PlayerEvents.playerInfoSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> showPlaying(info.second), e -> com.google.a.a.a.a.a.a_2.a(e)));
    }

    private void showPlaying(boolean playing) {
        playPauseButton.setText(playing ? R.string.pause : R.string.play);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
