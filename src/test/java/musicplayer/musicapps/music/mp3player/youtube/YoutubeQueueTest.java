package musicplayer.musicapps.music.mp3player.youtube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.youtube.activity.YoutubeQueueActivity;

/** E10: the online queue screen lists the queue, reorders it by dragging and plays a tapped row. */
public class YoutubeQueueTest extends OnlineTest {

    @Test
    public void queueReordersByDragAndPlaysTappedRow() {
        manager.playList(tracks("a", "b", "c"), 0);
        YoutubeQueueActivity activity = Robolectric.buildActivity(YoutubeQueueActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        layout(list);
        assertEquals(3, list.getChildCount());
        assertEquals("Title b", ((TextView) list.getChildAt(1).findViewById(R.id.tracker_title)).getText());

        drag(list, 0, 2);
        assertEquals(Arrays.asList("b", "c", "a"), ids(manager.getPlaylistItems()));
        assertEquals("dragging does not change the playing track", "a", manager.getCurrentVideo().getId());

        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c", manager.getCurrentVideo().getId());
    }
}
