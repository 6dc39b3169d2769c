/*
 * Connects MiniPlayerFragment to its inflated layout by finding each view it uses and storing it
 * in the fragment's fields. It also attaches click listeners that forward to the fragment's
 * favourite, fullscreen, develop-with-YouTube and play-queue handlers. The constructor must run
 * once per inflated view tree before the fragment touches those fields. unbind() then clears every
 * field and listener so the views stop holding the fragment. After that, this object cannot be
 * reused.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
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
import musicplayer.musicapps.music.mp3player.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Implements Unbinder so the fragment can keep it and call unbind() when its view is torn down.
 */
public class MiniPlayerFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind(), and unbind() checks it to refuse a second call.
   */
  private MiniPlayerFragment target;

  /**
   * This and the other view fields below keep the click-only views so unbind() can remove their
   * listeners without searching the layout again.
   */
  private View viewFavourite;

  private View viewFullscreenMode;

  private View viewDevelopWithYoutube;

  public MiniPlayerFragment_ViewBinding(final MiniPlayerFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is missing or has another type, and the message names the
    // field; a layout without one of these views fails here, not later.
    target.player_container = Utils.findRequiredViewAsType(source, R.id.player_container, "field 'player_container'", FrameLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.shuffle = Utils.findRequiredViewAsType(source, R.id.shuffle, "field 'shuffle'", ImageView.class);
    // The favourite view is both a field and a click target, so it is found once as a plain View,
    // cast for the field, and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.favourite, "method 'onFavouriteClicked'");
    target.favourite = Utils.castView(view, R.id.favourite, "field 'favourite'", ImageView.class);
    viewFavourite = view;
    // The anonymous listener holds the final target, which is why unbind() must detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFavouriteClicked();
      }
    });
    target.previous = Utils.findRequiredViewAsType(source, R.id.previous, "field 'previous'", MaterialIconView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", MaterialIconView.class);
    target.songtitle = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'songtitle'", TextView.class);
    target.songartist = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'songartist'", TextView.class);
    // Optional lookups leave the field null when the layout has no such id, so the fragment must
    // null-check songduration, elapsedtime, mProgress and mPlayPause before use.
    target.songduration = Utils.findOptionalViewAsType(source, R.id.song_duration, "field 'songduration'", TextView.class);
    target.elapsedtime = Utils.findOptionalViewAsType(source, R.id.song_elapsed_time, "field 'elapsedtime'", TextView.class);
    target.mProgress = Utils.findOptionalViewAsType(source, R.id.song_progress, "field 'mProgress'", SeekBar.class);
    target.mPlayPause = Utils.findOptionalViewAsType(source, R.id.playpause, "field 'mPlayPause'", PlayPauseButton.class);
    target.playPauseFloating = Utils.findRequiredViewAsType(source, R.id.playpausefloating, "field 'playPauseFloating'", FloatingActionButton.class);
    view = Utils.findRequiredView(source, R.id.fullscreen_mode, "field 'fullscreenMode' and method 'onFullscreenMode'");
    target.fullscreenMode = Utils.castView(view, R.id.fullscreen_mode, "field 'fullscreenMode'", ImageView.class);
    viewFullscreenMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFullscreenMode();
      }
    });
    target.backgroundView = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'backgroundView'", ImageView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", SpinKitView.class);
    // Bound only for its click; the fragment has no field for this view.
    view = Utils.findRequiredView(source, R.id.develop_with_youtube, "method 'onDevelopWithYoutubeClicked'");
    viewDevelopWithYoutube = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDevelopWithYoutubeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_queue, "method 'onQueueClicked'");
    viewPlayQueue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onQueueClicked();
      }
    });
  }

  /**
   * A plain field with no initializer, so declaring it after the constructor has no effect; the
   * constructor's assignment is what sets it.
   */
  private View viewPlayQueue;

  @Override
  public void unbind() {
    MiniPlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so a repeated call is caught by the check above.
    this.target = null;

    target.player_container = null;
    target.toolbar = null;
    target.shuffle = null;
    target.favourite = null;
    target.previous = null;
    target.next = null;
    target.songtitle = null;
    target.songartist = null;
    target.songduration = null;
    target.elapsedtime = null;
    target.mProgress = null;
    target.mPlayPause = null;
    target.playPauseFloating = null;
    target.fullscreenMode = null;
    target.backgroundView = null;
    target.loadingView = null;

    // Removing each listener drops the references from the views back to the fragment.
    viewFavourite.setOnClickListener(null);
    viewFavourite = null;
    viewFullscreenMode.setOnClickListener(null);
    viewFullscreenMode = null;
    viewDevelopWithYoutube.setOnClickListener(null);
    viewDevelopWithYoutube = null;
    viewPlayQueue.setOnClickListener(null);
    viewPlayQueue = null;
  }
}
