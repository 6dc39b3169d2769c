/*
 * Draws three bars of random height and redraws them every 150 ms through a self-reposting
 * Runnable, which runs only while the window is visible.
 */
package musicplayer.musicapps.music.mp3player.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * Three bouncing bars marking the playing row. It animates only while attached and visible.
 */
public class MusicVisualizer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Reposting itself makes a loop that lasts until removeCallbacks ends it.
            postDelayed(this, 150);
        }
    };

    public MusicVisualizer(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Also called on attach (with the window's visibility) and on detach (with GONE). */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Removing first keeps two loops from running at once when visibility changes repeatedly.
        removeCallbacks(tick);
        if (visibility == VISIBLE) post(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Five equal slots with bars in slots 0, 2 and 4: width 50 gives 10 px bars at x 0, 20 and
        // 40.
        float barWidth = getWidth() / 5f;
        for (int i = 0; i < 3; i++) {
            // Each draw, whatever invalidated it, picks a new height between 20% and 100% of the
            // view.
            float height = getHeight() * (0.2f + 0.8f * random.nextFloat());
            float left = barWidth * (2 * i);
            canvas.drawRect(left, getHeight() - height, left + barWidth, getHeight(), paint);
        }
    }
}
