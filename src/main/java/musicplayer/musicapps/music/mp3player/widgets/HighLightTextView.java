/*
 * Paints the text with a horizontal gradient shader whose bright middle slides across the view
 * over 1.5 seconds, by moving the shader's local matrix on each animator frame. startHighlight
 * builds the shader and the animator. stopHighlight cancels the animator and removes the shader;
 * it also runs on detach and before every new sweep. So only one sweep runs at a time, and the
 * listener hears only of sweeps that finish without being cancelled.
 */
package musicplayer.musicapps.music.mp3player.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView whose text is swept once by a bright band, as in "slide to unlock". When a sweep
 * ends, the listener is told, and it decides when the next one starts.
 */
public class HighLightTextView extends AppCompatTextView {

    public enum Direction {
        LEFT, RIGHT
    }

    public interface HighlightListener {
        void onSlideHintDelay();
    }

    private static final long SWEEP_DURATION = 1500L;

    /**
     * Reused on every frame by the current sweep to translate the gradient; only one sweep's
     * update listener is alive, because stopHighlight cancels the old animator first.
     */
    private final Matrix matrix = new Matrix();
    private ValueAnimator animator;

    public HighLightTextView(Context context) {
        super(context);
    }

    public HighLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startHighlight(Direction direction, HighlightListener listener) {
        stopHighlight();
        int width = getWidth();
        // The band is a third of the width, with a floor of 1 px for an unmeasured view: width 300
        // gives 100, and width 0 gives max(0, 3) / 3 = 1.
        float band = Math.max(width, 3) / 3f;
        int color = getCurrentTextColor();
        // CLAMP extends the edge colour, which is the text colour, beyond the band, so only the
        // band itself is lightened.
        LinearGradient gradient = new LinearGradient(0f, 0f, band, 0f,
                new int[]{color, Color.WHITE, color}, null, Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);

        // The band starts wholly off one edge and ends at the other: at width 300, RIGHT goes from
        // -100 to 300 and LEFT from 300 to -100.
        animator = direction == Direction.RIGHT ? ValueAnimator.ofFloat(-band, width) : ValueAnimator.ofFloat(width, -band);
        animator.setDuration(SWEEP_DURATION);
        animator.addUpdateListener(animation -> {
            matrix.setTranslate((float) animation.getAnimatedValue(), 0f);
            gradient.setLocalMatrix(matrix);
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Cancelling an animator reports onAnimationCancel and then onAnimationEnd, so this
            // flag keeps a stopped sweep from calling the listener.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onSlideHintDelay();
                }
            }
        });
        animator.start();
    }

    public void stopHighlight() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        getPaint().setShader(null);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopHighlight();
        super.onDetachedFromWindow();
    }
}
