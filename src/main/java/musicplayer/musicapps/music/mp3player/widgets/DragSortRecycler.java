package musicplayer.musicapps.music.mp3player.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag-to-reorder for a RecyclerView: a drag starts on a row's handle view, the row follows the
 * finger, and on release the listener hears the start and drop positions. The list itself is
 * left to the listener. Add it as item decoration, item touch listener and scroll listener.
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    private int handleId = View.NO_ID;
    private OnItemMovedListener listener;
    private View draggedView;
    private int fromPosition = -1;
    private float startY;
    private float lastY;
    private int scrolledDy;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The dragged row moves with the list; the offset keeps it under the finger.
            if (draggedView != null) {
                scrolledDy += dy;
                draggedView.setTranslationY(lastY - startY + scrolledDy);
            }
        }
    };

    public void setViewHandleId(int handleId) {
        this.handleId = handleId;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        this.listener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return draggedView != null;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) return false;
        View handle = row.findViewById(handleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) return false;
        Rect hit = new Rect();
        handle.getHitRect(hit);
        // The handle may sit inside nested layouts; its rectangle is taken relative to the row.
        for (View p = (View) handle.getParent(); p != row && p != null; p = (View) p.getParent()) {
            hit.offset(p.getLeft(), p.getTop());
        }
        if (!hit.contains((int) (e.getX() - row.getLeft()), (int) (e.getY() - row.getTop()))) {
            return false;
        }
        draggedView = row;
        fromPosition = rv.getChildAdapterPosition(row);
        startY = lastY = e.getY();
        scrolledDy = 0;
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (draggedView == null) return;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = e.getY();
                draggedView.setTranslationY(lastY - startY + scrolledDy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedView.setTranslationY(0);
                View target = rv.findChildViewUnder(e.getX(), e.getY());
                int to = target == null ? -1 : rv.getChildAdapterPosition(target);
                int from = fromPosition;
                draggedView = null;
                fromPosition = -1;
                if (e.getActionMasked() == MotionEvent.ACTION_UP && listener != null
                        && from >= 0 && to >= 0 && from != to) {
                    listener.onItemMoved(from, to);
                }
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
