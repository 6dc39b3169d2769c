/*
 * The constructor builds a vertical, centred LinearLayout holding the spinner, icon, message and
 * retry button, lays it over the container and hides it. Nothing changes on screen until showState
 * is first called. The colour setters and setOnRetryListener only touch those child views, so they
 * may be called at any time.
 */
package musicplayer.musicapps.music.mp3player.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import musicplayer.musicapps.music.mp3player.R;

/**
 * Loading, empty and error states for a screen that loads its content. The state views are
 * built in container; showState swaps them with contentView: 0 loading, 1 content, 2 empty,
 * 3 error with a retry button.
 */
public class StateHelper {

    /**
     * The numbers callers pass to showState; they are private here, so callers pass the raw
     * values.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_CONTENT = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_ERROR = 3;

    private final View contentView;
    private final LinearLayout stateView;
    private final ProgressBar progressBar;
    private final ImageView iconView;
    private final TextView messageView;
    private final Button retryButton;

    public StateHelper(View contentView, FrameLayout container) {
        this.contentView = contentView;
        Context context = container.getContext();
        stateView = new LinearLayout(context);
        stateView.setOrientation(LinearLayout.VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        iconView = new ImageView(context);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        retryButton = new Button(context);
        retryButton.setText(R.string.state_retry);
        stateView.addView(progressBar);
        stateView.addView(iconView);
        stateView.addView(messageView);
        stateView.addView(retryButton);
        // MATCH_PARENT inside the FrameLayout makes the state view cover the whole container.
        container.addView(stateView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Hidden at first, so a new helper leaves the content as it was.
        stateView.setVisibility(View.GONE);
    }

    public void setTextColor(int color) {
        messageView.setTextColor(color);
    }

    public void setIconColor(int color) {
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Colours the loading spinner and the retry button's text. */
    public void setAccentColor(int color) {
        // SRC_IN keeps the drawable's shape and paints it in the given colour.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        retryButton.setTextColor(color);
    }

    public void setOnRetryListener(View.OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }

    public void showState(int state) {
        // Content and state view exclude each other: any value other than 1, even an unknown one
        // like 7, hides the content and shows the state view with all four of its children hidden.
        contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        stateView.setVisibility(state == STATE_CONTENT ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        iconView.setVisibility(state == STATE_EMPTY || state == STATE_ERROR ? View.VISIBLE : View.GONE);
        // The message follows the icon, so it shows only for empty and error.
        messageView.setVisibility(iconView.getVisibility());
        retryButton.setVisibility(state == STATE_ERROR ? View.VISIBLE : View.GONE);
        // Loading and content leave the last icon and text in place; both are hidden then, and are
        // set again before empty or error shows them.
        if (state == STATE_EMPTY) {
            iconView.setImageResource(android.R.drawable.ic_menu_info_details);
            messageView.setText(R.string.state_empty);
        } else if (state == STATE_ERROR) {
            iconView.setImageResource(android.R.drawable.ic_dialog_alert);
            messageView.setText(R.string.state_error);
        }
    }
}
