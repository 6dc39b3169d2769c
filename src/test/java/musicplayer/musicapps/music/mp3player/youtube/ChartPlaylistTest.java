/*
 * Loads a chart from the local ChartServer into the online playlist screen. One test shuffles all
 * tracks and plays a chosen row. The other checks that a failed load shows the retry view and that
 * retry loads the tracks.
 */
package musicplayer.musicapps.music.mp3player.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.youtube.fragment.PlaylistDetailsFragment;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;

/** A chart's tracks from the chart backend; shuffle all, play a row, and the error state. */
public class ChartPlaylistTest extends OnlineTest {

    @Test
    public void chartTracksShuffleAndPlayFromARow() throws Exception {
        // The server is closed when each test ends, and it points the app's chart URL at itself
        // while it runs.
        try (ChartServer server = new ChartServer()) {
            // Chart id 1 makes the server return tracks v1_1, v1_2 and v1_3.
            AppCompatActivity activity = host(PlaylistDetailsFragment.newInstance(new Playlist(1, "Billboard")));
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            waitFor(() -> list.getChildCount() == 3);

            ((LinearLayout) activity.findViewById(R.id.header_layout)).getChildAt(0).performClick();
            // Shuffle order is not fixed, so only the set of queued ids is compared.
            assertEquals(new HashSet<>(Arrays.asList("v1_1", "v1_2", "v1_3")), new HashSet<>(ids(manager.getPlaylistItems())));
            assertEquals("the online player takes over", 1,
                    AppPreferences.getInstance(activity).getPlayerType());

            list.getChildAt(2).performClick();
            // Playing a row queues the chart in its listed order and starts from that row, here
            // the third one, v1_3.
            assertEquals(Arrays.asList("v1_1", "v1_2", "v1_3"), ids(manager.getPlaylistItems()));
            assertEquals("v1_3", manager.getCurrentVideo().getId());
            assertEquals("the main screen is asked to open the player", "musicplayer.musicapps.music.mp3player.youtube_player",
                    shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoads() throws Exception {
        try (ChartServer server = new ChartServer()) {
            // Every reply now carries status 500, so the load fails.
            server.status = 500;
            AppCompatActivity activity = host(PlaylistDetailsFragment.newInstance(new Playlist(2, "UK")));
            View content = activity.findViewById(R.id.content);
            // The retry view is taken as the last child of the second child under toast_position,
            // which is why the layout's nesting matters here.
            ViewGroup states = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.toast_position)).getChildAt(1);
            View retry = states.getChildAt(states.getChildCount() - 1);
            waitFor(() -> retry.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, content.getVisibility());

            // The status is reset before the click, so the retried request succeeds.
            server.status = 200;
            retry.performClick();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            waitFor(() -> list.getChildCount() == 3);
            assertEquals(View.VISIBLE, content.getVisibility());
        }
    }
}
