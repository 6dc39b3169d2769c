/*
 * Shows QueueFragment in the same container layout that the player screen uses.
 */
package musicplayer.musicapps.music.mp3player.youtube.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.youtube.fragment.QueueFragment;

/**
 * The online play queue opened from the now-playing screen.
 */
public class YoutubeQueueActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        // Only on first creation; a recreated activity gets the fragment back from the fragment
        // manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new QueueFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen directly, without going through the back stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
