/*
 * Sets up the player window and adds MiniPlayerFragment on first creation, then tells
 * ActivityLifecycleHelper when the player screen resumes and pauses.
 */
package musicplayer.musicapps.music.mp3player.youtube.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.utils.ActivityLifecycleHelper;
import musicplayer.musicapps.music.mp3player.youtube.fragment.MiniPlayerFragment;

/**
 * The online now-playing screen: hosts MiniPlayerFragment (and the full-screen player it opens)
 * in R.id.container. With "Extra_Player_Type" 1 it is the power-saving player: the screen stays
 * on at its lowest brightness while the video plays.
 */
public class YoutubePlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        if (getIntent().getIntExtra("Extra_Player_Type", 0) == 1) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Window brightness runs from 0 to 1 and overrides the system setting only while this
            // window is shown; 0.01 is near the minimum.
            params.screenBrightness = 0.01f;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MiniPlayerFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycleHelper.getInstance().onPlayerResumed();
    }

    @Override
    protected void onPause() {
        // The helper is told before super.onPause, mirroring onResume, where it is told after
        // super.
        ActivityLifecycleHelper.getInstance().onPlayerPaused();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes back rather than finishing, so a fragment on the back stack, such as the
            // full-screen player, is popped first.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
