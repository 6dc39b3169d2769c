/*
 * Holds a PlayPauseDrawable sized to the view and a played flag. setPlayed only stores the flag,
 * and animateState morphs the drawable to pause when the flag is set or to play when it is not.
 */
package musicplayer.musicapps.music.mp3player.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A play/pause control drawn with PlayPauseDrawable. The caller flips the state with setPlayed and calls
 * animateState to morph the icon to it.
 */
public class PlayPauseButton extends View {
    private final PlayPauseDrawable drawable = new PlayPauseDrawable();
    private boolean played;

    public PlayPauseButton(Context context) {
        this(context, null);
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With the view as callback and verifyDrawable accepting it, the drawable's invalidateSelf
        // on each animation frame redraws this view.
        drawable.setCallback(this);
    }

    public void setColor(int color) {
        drawable.setColor(color);
    }

    public boolean isPlayed() {
        // Returns the stored flag, which may be ahead of the icon until animateState runs.
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public void animateState() {
        if (played) {
            drawable.showPause(true);
        } else {
            drawable.showPlay(true);
        }
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drawable centres its icon in these bounds, so it has no size before the first
        // layout.
        drawable.setBounds(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }
}
