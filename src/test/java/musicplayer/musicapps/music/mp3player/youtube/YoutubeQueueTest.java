/*
 * Opens YoutubeQueueActivity over a three-track queue that is playing "a", then checks its rows,
 * reordering by drag, tapping a row, and removing a row through its menu. The list is laid out
 * explicitly so its children exist before they are read.
 */
package musicplayer.musicapps.music.mp3player.youtube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.youtube.activity.YoutubeQueueActivity;

/** The online queue screen lists the queue, reorders it by dragging and plays a tapped row; a row's menu removes it. */
public class YoutubeQueueTest extends OnlineTest {

    @Test
    public void queueReordersByDragAndPlaysTappedRow() {
        manager.playList(tracks("a", "b", "c"), 0);
        YoutubeQueueActivity activity = Robolectric.buildActivity(YoutubeQueueActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Without a layout pass, the RecyclerView has no children to count or click.
        layout(list);
        assertEquals(3, list.getChildCount());
        assertEquals("Title b", ((TextView) list.getChildAt(1).findViewById(R.id.tracker_title)).getText());

        // Dragging row 0 to 2 reorders the manager's queue directly but keeps "a" playing.
        drag(list, 0, 2);
        assertEquals(Arrays.asList("b", "c", "a"), ids(manager.getPlaylistItems()));
        assertEquals("dragging does not change the playing track", "a", manager.getCurrentVideo().getId());

        // After the drag, row 1 holds "c".
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c", manager.getCurrentVideo().getId());

        // "Remove from queue" in a row's menu takes that track out of the queue.
        list.getChildAt(0).findViewById(R.id.action_view).performClick();
        // The row menu opens as an AlertDialog, and its entries are read by position.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Remove from queue", menu.getAdapter().getItem(1).toString());
        // Clicking entry 1 removes row 0's track, "b", which leaves c, a.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        assertEquals(Arrays.asList("c", "a"), ids(manager.getPlaylistItems()));
    }
}
