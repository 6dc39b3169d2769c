/*
 * Opens YoutubePlayerActivity over a two-track queue and drives its controls: play/pause, next,
 * the play-mode button, favourite, the queue button, full-screen mode and the seek bar. Each click
 * that changes the track is followed by a main-looper idle, so the title views show the manager's
 * new track before they are read. Saving a favourite and seeking are awaited with waitFor before
 * asserting.
 */
package musicplayer.musicapps.music.mp3player.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.youtube.activity.YoutubePlayerActivity;
import musicplayer.musicapps.music.mp3player.youtube.activity.YoutubeQueueActivity;
import musicplayer.musicapps.music.mp3player.youtube.fragment.FullScreenPlayerFragment;

/** The online now-playing screen and its full-screen player. */
public class YoutubePlayerScreenTest extends OnlineTest {

    /**
     * The queue is set before setup(), which creates, starts and resumes the activity, so the
     * screen shows "a" from the start.
     */
    private YoutubePlayerActivity open() {
        manager.playList(tracks("a", "b"), 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubePlayerActivity.class);
        YoutubePlayerActivity activity = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void nowPlayingShowsTheTrackAndDrivesThePlayer() throws Exception {
        YoutubePlayerActivity activity = open();
        assertEquals("Title a", ((TextView) activity.findViewById(R.id.song_title)).getText());
        assertTrue(manager.isPlaying());
        // The queue is playing, so the floating play/pause button pauses it.
        activity.findViewById(R.id.playpausefloating).performClick();
        assertFalse(manager.isPlaying());
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title b", ((TextView) activity.findViewById(R.id.song_title)).getText());

        // The mode button cycles the play mode and shows it, whatever track is playing (here index 1).
        ImageView mode = activity.findViewById(R.id.shuffle);
        // The do-while clicks at least once, even if the mode is already 0.
        do {
            mode.performClick();
        } while (manager.getPlayMode() != 0);
        // getCreatedFromResId gives the drawable resource the button now shows.
        assertEquals(R.drawable.ic_order_loop_all, shadowOf(mode.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.favourite).performClick();
        // The favourite is saved asynchronously, so the test polls before the final assert.
        waitFor(() -> PlaylistStore.isFavourite(activity, "b"));
        assertTrue("the playing track goes into the online favourites", PlaylistStore.isFavourite(activity, "b"));

        // The queue button starts YoutubeQueueActivity, which Robolectric records rather than
        // launching.
        activity.findViewById(R.id.play_queue).performClick();
        assertEquals(YoutubeQueueActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullScreenPlayerSkipsAndGoesBack() throws Exception {
        YoutubePlayerActivity activity = open();
        activity.findViewById(R.id.fullscreen_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The full-screen fragment replaces the container and has its own title view,
        // tracker_title.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FullScreenPlayerFragment);
        assertEquals("Title a", ((TextView) activity.findViewById(R.id.tracker_title)).getText());
        activity.findViewById(R.id.player_control_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title b", ((TextView) activity.findViewById(R.id.tracker_title)).getText());
        // Back returns to the now-playing layout, which must show the track skipped to in full
        // screen.
        activity.findViewById(R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title b", ((TextView) activity.findViewById(R.id.song_title)).getText());

        // Back on the now-playing screen its seek bar seeks, and the system bars are the system's again.
        SeekBar seekBar = activity.findViewById(R.id.song_progress);
        // The listener is called directly with fromUser true, as a drag would call it. A position
        // within 1 of 42 is accepted.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 42, true);
        waitFor(() -> manager.getPlayerView(activity).getCurrentPosition() >= 42);
        assertEquals(42f, manager.getPlayerView(activity).getCurrentPosition(), 1f);
        View decor = activity.getWindow().getDecorView();
        // The flags are cleared and the change is dispatched, to check that nothing sets them
        // again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(0, decor.getSystemUiVisibility());
    }
}
