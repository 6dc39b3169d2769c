/*
 * Checks the main screen's bottom bar while online tracks play. The first test covers the title,
 * seeking through the bar's seek bar, pausing, skipping to the next track, and a tap that starts
 * the online player screen. The second starts the main screen with the online player type but an
 * empty queue and expects the bar's controls anyway.
 */
package musicplayer.musicapps.music.mp3player.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.MainActivity;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;

/**
 * While an online track plays, the main screen's bottom bar shows it, drives and seeks
 * the online player, and a tap on it opens the online player.
 */
public class BottomPlayerTest extends OnlineTest {

    @Test
    public void mainScreenBarShowsTrackDrivesTheOnlinePlayerAndATapOpensIt() throws Exception {
        AppCompatActivity activity = main();
        View bar = activity.findViewById(R.id.bottom_player_container);
        // Before playback the bar has no title view; it only appears once the online bar is shown.
        assertNull(bar.findViewById(R.id.title));
        manager.playList(tracks("a", "b"), 0);
        waitFor(() -> bar.findViewById(R.id.title) != null);
        TextView title = bar.findViewById(R.id.title);
        assertEquals("Title a", title.getText());

        SeekBar seekBar = bar.findViewById(R.id.song_progress);
        seekBar.setMax(200);
        // The listener is called directly with fromUser true, as a drag would, and the player
        // should end near 42 with a tolerance of 1.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 42, true);
        waitFor(() -> manager.getPlayerView(activity).getCurrentPosition() >= 42);
        assertEquals(42f, manager.getPlayerView(activity).getCurrentPosition(), 1f);

        bar.findViewById(R.id.play_pause).performClick();
        assertFalse(manager.isPlaying());
        // The pause click's queued work runs before the next click, so the two actions do not
        // overlap.
        shadowOf(Looper.getMainLooper()).idle();
        bar.findViewById(R.id.next).performClick();
        waitFor(() -> "Title b".contentEquals(title.getText()));
        assertEquals("Title b", title.getText());

        View root = bar.findViewById(R.id.root_view);
        // A down and an up at the same point 50 ms apart make a tap; the following second of
        // looper time lets the delayed click handling run.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("musicplayer.musicapps.music.mp3player.youtube_player",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aNewLaunchAfterOnlinePlayShowsTheBarWithAnEmptyQueue() {
        // a new process keeps the player type, but its online queue starts empty
        AppPreferences.getInstance(context).setPlayerType(1);
        // Emptying the shared queue stands for a new process whose online queue starts empty.
        manager.getPlaylistController().getTracks().clear();
        View bar = main().findViewById(R.id.bottom_player_container);
        assertNotNull(bar.findViewById(R.id.play_pause));
    }
}
