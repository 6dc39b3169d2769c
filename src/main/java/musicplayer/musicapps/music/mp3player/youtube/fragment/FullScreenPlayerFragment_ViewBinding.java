/*
 * Connects FullScreenPlayerFragment to its inflated layout: the constructor finds each required
 * view by id and type, stores it in the fragment's matching field and routes taps on the back
 * button to onBack. unbind clears those fields and that listener, and may run once. The back
 * button has no field in the fragment, so its view is held here only so unbind can detach the
 * listener.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;

import musicplayer.musicapps.music.mp3player.R;

public class FullScreenPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes a second unbind throw.
   */
  private FullScreenPlayerFragment target;

  private View backButtonView;

  /**
   * An id missing from the layout, or bound to a view of a different class, makes this constructor
   * throw, so the inflated layout must define all of them.
   */
  public FullScreenPlayerFragment_ViewBinding(final FullScreenPlayerFragment target, View source) {
    this.target = target;

    View view;
    target.playerContainer = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'playerContainer'", FrameLayout.class);
    target.previousButton = Utils.findRequiredViewAsType(source, R.id.player_control_prev, "field 'previousButton'", ImageView.class);
    target.nextButton = Utils.findRequiredViewAsType(source, R.id.player_control_next, "field 'nextButton'", ImageView.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.play_button, "field 'playPauseButton'", FloatingActionButton.class);
    target.progressSeekBar = Utils.findRequiredViewAsType(source, R.id.tracker_progree_seekbar, "field 'progressSeekBar'", SeekBar.class);
    target.trackerTitle = Utils.findRequiredViewAsType(source, R.id.tracker_title, "field 'trackerTitle'", TextView.class);
    target.trackerArtist = Utils.findRequiredViewAsType(source, R.id.tracker_artist, "field 'trackerArtist'", TextView.class);
    target.trackerElapse = Utils.findRequiredViewAsType(source, R.id.tracker_elapse, "field 'trackerElapse'", TextView.class);
    target.trackerDuration = Utils.findRequiredViewAsType(source, R.id.tracker_duration, "field 'trackerDuration'", TextView.class);
    // controlLayer and rootView are kept as plain View, since the fragment only changes their
    // visibility and touch listener.
    target.controlLayer = Utils.findRequiredView(source, R.id.control_layer, "field 'controlLayer'");
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", SpinKitView.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBack'");
    backButtonView = view;
    // The debouncing listener ignores a repeat tap that arrives before the re-enable step posted
    // by the first tap has run, so a double tap calls onBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    FullScreenPlayerFragment target = this.target;
    // Stops a second call from touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerContainer = null;
    target.previousButton = null;
    target.nextButton = null;
    target.playPauseButton = null;
    target.progressSeekBar = null;
    target.trackerTitle = null;
    target.trackerArtist = null;
    target.trackerElapse = null;
    target.trackerDuration = null;
    target.controlLayer = null;
    target.rootView = null;
    target.loadingView = null;

    // Clearing the listener releases the anonymous class that holds the fragment.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
