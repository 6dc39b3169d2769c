package musicplayer.musicapps.music.mp3player.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import musicplayer.musicapps.music.mp3player.R;

/**
 * Plays a reward video that would unlock the premium theme stored in
 * PlayerEvents.playerTypeChanges. Ads never fill here, so no video is ever watched: the screen
 * says so and closes, and the theme stays locked.
 */
public class RewardAdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, R.string.reward_video_unavailable, Toast.LENGTH_SHORT).show();
        finish();
    }
}
