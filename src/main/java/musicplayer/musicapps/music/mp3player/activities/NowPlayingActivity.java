package musicplayer.musicapps.music.mp3player.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.disposables.CompositeDisposable;
import musicplayer.musicapps.music.mp3player.MusicService2;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.subfragments.QuickControlsFragment;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;

/**
 * The playing song with its art, and the controls to go back, pause or play, and go on.
 */
public class NowPlayingActivity extends BaseActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        findViewById(R.id.previous).setOnClickListener(v -> BackgroundRunner.run(() -> MusicService2.previous(this, true)));
        findViewById(R.id.next).setOnClickListener(v -> BackgroundRunner.run(() -> MusicService2.next()));
        QuickControlsFragment.follow(disposables, (ImageView) findViewById(R.id.album_art), (TextView) findViewById(R.id.song_title),
                (TextView) findViewById(R.id.song_artist), (Button) findViewById(R.id.play_pause));
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
