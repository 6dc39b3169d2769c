/*
 * Lays out its children in one column. The first child fills the height left above the panel, and
 * every later child is placed at the bottom at the visible panel height. Hiding sets the panel
 * child GONE and counts its height as zero, so the content takes the full height. setPanelHeight,
 * showPanel and hidePanel each request a new layout.
 */
package musicplayer.musicapps.music.mp3player.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the main content (first child) above a panel (second child) docked at the bottom, at the
 * panel height. The panel holds the quick controls only: Now Playing is its own screen, so the
 * panel never expands over the content. Hiding the panel gives its room back to the content.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Zero until setPanelHeight is called, so the panel takes no room before then.
     */
    private int panelHeight;
    private boolean panelHidden;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void showPanel() {
        setPanelHidden(false);
    }

    public void hidePanel() {
        setPanelHidden(true);
    }

    /**
     * The flag is kept even when the panel child is not yet added, because visiblePanelHeight
     * reads it during layout. A panel added later keeps its own visibility.
     */
    private void setPanelHidden(boolean hidden) {
        panelHidden = hidden;
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(hidden ? GONE : VISIBLE);
        }
        requestLayout();
    }

    public boolean isPanelExpanded() {
        return false;
    }

    /**
     * The panel already shows at its height; there is nothing to collapse.
     */
    public void collapsePanel() {
    }

    /**
     * Returns zero when the panel is hidden or there are fewer than two children, so a lone
     * content child gets the full height.
     */
    private int visiblePanelHeight() {
        return panelHidden || getChildCount() < 2 ? 0 : panelHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int panel = visiblePanelHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // With a height of 1000 and a panel of 120, the content gets 880 and the panel 120.
            // Math.max stops a panel taller than the layout from giving the content a negative
            // height.
            int childHeight = i == 0 ? height - panel : panel;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(childHeight, 0), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same visiblePanelHeight as onMeasure, so the bounds match the measured sizes
        // and the content ends where the panel starts.
        int height = b - t;
        int panel = visiblePanelHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                child.layout(0, 0, r - l, height - panel);
            } else {
                child.layout(0, height - panel, r - l, height);
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
