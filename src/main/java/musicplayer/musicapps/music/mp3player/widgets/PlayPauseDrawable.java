/*
 * Draws two filled four-point shapes whose corners are interpolated by progress, from the two
 * halves of a play triangle at 0 to two pause bars at 1. Every public state call goes through
 * moveTo. moveTo cancels any running morph, then either sets progress at once or animates it over
 * 200 ms, invalidating on each frame.
 */
package musicplayer.musicapps.music.mp3player.widgets;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Play triangle that morphs into two pause bars and back. showPause/showPlay and
 * toPlayingState/toPausedState are the two spellings the screens use for the same change.
 */
public class PlayPauseDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /** 0 shows play, 1 shows pause. */
    private float progress;
    private ValueAnimator animator;

    public PlayPauseDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void showPause(boolean animate) {
        moveTo(1f, animate);
    }

    public void showPlay(boolean animate) {
        moveTo(0f, animate);
    }

    public void toPlayingState(boolean animate) {
        showPause(animate);
    }

    public void toPausedState(boolean animate) {
        showPlay(animate);
    }

    private void moveTo(float target, boolean animate) {
        // Cancelling first means only one animator writes progress.
        if (animator != null) animator.cancel();
        if (!animate) {
            progress = target;
            invalidateSelf();
            return;
        }
        // Starting from the current progress lets a reversal mid-morph continue from where the
        // icon is; each morph takes 200 ms however short the distance.
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The icon is a centred square half as wide as the smaller side: bounds 100x80 give size
        // 40 at left 30, top 20.
        float size = Math.min(b.width(), b.height()) * 0.5f;
        float left = b.exactCenterX() - size / 2, top = b.exactCenterY() - size / 2;
        // The left half goes from the triangle's upper half to the left bar, the right half from
        // the lower half to the right bar.
        float barWidth = size / 3;
        path.reset();
        // At progress 0 this shape is (0,0), (s/2,s/4), (s/2,3s/4), (0,s) relative to left and
        // top; at 1 it is the bar from 0 to s/3 across the full height.
        path.moveTo(left, top);
        path.lineTo(left + lerp(size / 2, barWidth, progress), top + lerp(size / 4, 0, progress));
        path.lineTo(left + lerp(size / 2, barWidth, progress), top + lerp(size * 3 / 4, size, progress));
        path.lineTo(left, top + size);
        path.close();
        // At 0 the two right-edge points meet at (s, s/2) and form the triangle's tip; at 1 this
        // shape is the bar from 2s/3 to s.
        path.moveTo(left + lerp(size / 2, size - barWidth, progress), top + lerp(size / 4, 0, progress));
        path.lineTo(left + size, top + lerp(size / 2, 0, progress));
        path.lineTo(left + size, top + lerp(size / 2, size, progress));
        path.lineTo(left + lerp(size / 2, size - barWidth, progress), top + lerp(size * 3 / 4, size, progress));
        path.close();
        canvas.drawPath(path, paint);
    }

    private static float lerp(float from, float to, float t) {
        // t of 0 gives from, t of 1 gives to, and 0.5 gives the midpoint.
        return from + (to - from) * t;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because everything outside the two shapes is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
