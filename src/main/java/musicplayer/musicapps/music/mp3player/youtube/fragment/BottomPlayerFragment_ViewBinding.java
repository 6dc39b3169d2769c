/*
 * Connects a BottomPlayerFragment to the views of an inflated layout. The constructor looks up
 * each required view by id, stores it in the matching fragment field and wires five clickable
 * views to fragment methods; unbind later reverses all of that. The fragment's fields are usable
 * only between construction and unbind, and unbind may run once. The clickable views are also kept
 * here, because unbind still needs them to detach their listeners after the fragment's own fields
 * have been cleared.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class BottomPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private BottomPlayerFragment target;

  /**
   * Kept only so unbind can remove the click listener; the same view is also stored in the
   * fragment's mPlayPauseExpanded field.
   */
  private View playPauseExpandedView;

  private View playPauseView;

  private View playQueueView;

  private View previousView;

  private View nextView;

  /**
   * Every lookup here is required: a missing id, or a view of the wrong class, makes the binding
   * throw, so the layout must contain all of these views. The description strings only feed that
   * error message.
   */
  public BottomPlayerFragment_ViewBinding(final BottomPlayerFragment target, View source) {
    this.target = target;

    View view;
    target.topContainer = Utils.findRequiredView(source, R.id.topContainer, "field 'topContainer'");
    target.quickControlFrame = Utils.findRequiredView(source, R.id.quick_controls_frame, "field 'quickControlFrame'");
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.song_progress_normal, "field 'mProgress'", ProgressBar.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.song_progress, "field 'mSeekBar'", SeekBar.class);
    // A view that is both a field and a click target is looked up once as a plain View, then cast
    // for the field and kept untyped for the listener.
    view = Utils.findRequiredView(source, R.id.playpause, "field 'mPlayPauseExpanded' and method 'playPauseInExpandedClicked'");
    target.mPlayPauseExpanded = Utils.castView(view, R.id.playpause, "field 'mPlayPauseExpanded'", PlayPauseButton.class);
    playPauseExpandedView = view;
    // The ButterKnife debouncing listener drops a tap that arrives before the re-enable step
    // posted by the previous tap has run, so a fast double tap calls playPauseInExpandedClicked
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playPauseInExpandedClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_pause, "field 'mPlayPause' and method 'playPauseClicked'");
    target.mPlayPause = Utils.castView(view, R.id.play_pause, "field 'mPlayPause'", ImageView.class);
    playPauseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.playPauseClicked();
      }
    });
    // Unlike the other ids, this one comes from the youtube module's R class, so the title view
    // must carry that module's title id.
    target.mTitle = Utils.findRequiredViewAsType(source, musicplayer.musicapps.music.mp3player.youtube.R.id.title, "field 'mTitle'", TextView.class);
    target.mTitleExpanded = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'mTitleExpanded'", TextView.class);
    target.mArtist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'mArtist'", TextView.class);
    target.mArtistExpanded = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'mArtistExpanded'", TextView.class);
    target.mAlbumArt = Utils.findRequiredViewAsType(source, R.id.album_art_nowplayingcard, "field 'mAlbumArt'", ImageView.class);
    target.mBlurredArt = Utils.findRequiredViewAsType(source, R.id.blurredAlbumart, "field 'mBlurredArt'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_open_play_queue, "field 'mPlayQueue' and method 'openQueue'");
    target.mPlayQueue = Utils.castView(view, R.id.iv_open_play_queue, "field 'mPlayQueue'", ImageView.class);
    playQueueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openQueue();
      }
    });
    target.playPauseWrapperExpanded = Utils.findRequiredView(source, R.id.playpausewrapper, "field 'playPauseWrapperExpanded'");
    view = Utils.findRequiredView(source, R.id.previous, "field 'previous' and method 'previousClicked'");
    target.previous = Utils.castView(view, R.id.previous, "field 'previous'", MaterialIconView.class);
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.previousClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'nextClicked'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", MaterialIconView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.nextClicked();
      }
    });
    target.playerContainer = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'playerContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is cleared, so the rest of the method can
    // still reach the fragment's fields.
    BottomPlayerFragment target = this.target;
    // A second call ends here with an exception rather than touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments the fragment's view fields are null, so fragment code that runs
    // later must not dereference them.
    target.topContainer = null;
    target.quickControlFrame = null;
    target.mProgress = null;
    target.mSeekBar = null;
    target.mPlayPauseExpanded = null;
    target.mPlayPause = null;
    target.mTitle = null;
    target.mTitleExpanded = null;
    target.mArtist = null;
    target.mArtistExpanded = null;
    target.mAlbumArt = null;
    target.mBlurredArt = null;
    target.mPlayQueue = null;
    target.playPauseWrapperExpanded = null;
    target.previous = null;
    target.next = null;
    target.playerContainer = null;

    // Removing each listener drops the anonymous class that captures the fragment, so the views no
    // longer reference it.
    playPauseExpandedView.setOnClickListener(null);
    playPauseExpandedView = null;
    playPauseView.setOnClickListener(null);
    playPauseView = null;
    playQueueView.setOnClickListener(null);
    playQueueView = null;
    previousView.setOnClickListener(null);
    previousView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
