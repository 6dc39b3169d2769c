package musicplayer.musicapps.music.mp3player.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.youtube.fragment.BottomPlayerFragment;

/** E9: the bottom bar of the online player shows the track and drives and seeks the online player. */
public class BottomPlayerTest extends OnlineTest {

    @Test
    public void barShowsTrackAndSeeksTheOnlinePlayer() throws Exception {
        manager.playList(tracks("a", "b"), 0);
        AppCompatActivity activity = host(new BottomPlayerFragment());
        assertEquals("Title a", ((TextView) activity.findViewById(R.id.title)).getText());

        SeekBar seekBar = activity.findViewById(R.id.song_progress);
        seekBar.setMax(200);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 42, true);
        waitFor(() -> manager.getPlayerView(activity).getCurrentPosition() >= 42);
        assertEquals(42f, manager.getPlayerView(activity).getCurrentPosition(), 1f);

        activity.findViewById(R.id.play_pause).performClick();
        assertFalse(manager.isPlaying());
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.next).performClick();
        waitFor(() -> "Title b".contentEquals(((TextView) activity.findViewById(R.id.title)).getText()));
        assertEquals("Title b", ((TextView) activity.findViewById(R.id.title)).getText());
    }
}
