package musicplayer.musicapps.music.mp3player.youtube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.youtube.activity.YoutubeQueueActivity;

/** E10: the online queue screen lists the queue, reorders it by dragging and plays a tapped row. */
public class YoutubeQueueTest extends OnlineTest {

    private static void touch(RecyclerView list, int action, View at) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at.getLeft() + at.getWidth() / 2f, at.getTop() + at.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
    }

    @Test
    public void queueReordersByDragAndPlaysTappedRow() {
        manager.playList(tracks("a", "b", "c"), 0);
        YoutubeQueueActivity activity = Robolectric.buildActivity(YoutubeQueueActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getChildCount());
        assertEquals("Title b", ((TextView) list.getChildAt(1).findViewById(R.id.tracker_title)).getText());

        View handle = list.getChildAt(0).findViewById(R.id.reorder);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                handle.getLeft() + handle.getWidth() / 2f, handle.getTop() + handle.getHeight() / 2f, 0));
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(2));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2));
        assertEquals(Arrays.asList("b", "c", "a"), ids(manager.getPlaylistItems()));
        assertEquals("dragging does not change the playing track", "a", manager.getCurrentVideo().getId());

        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c", manager.getCurrentVideo().getId());
    }
}
