package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * A LinearLayoutManager that wraps the layout pass: when an adapter's data changed without the
 * matching notify call, RecyclerView throws IndexOutOfBoundsException ("Inconsistency
 * detected") from onLayoutChildren; here that is logged and the list keeps running until the
 * next notify lays it out again.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("WrapLinearLayoutManager", "Layout with stale adapter data", e);
        }
    }
}
