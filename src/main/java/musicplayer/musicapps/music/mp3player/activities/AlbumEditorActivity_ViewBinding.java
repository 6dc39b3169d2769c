/*
 * Resolves each required view from source and stores it in the activity's fields. The album art
 * view is also kept here so unbind can detach its click listener. unbind can run only once.
 */
package musicplayer.musicapps.music.mp3player.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;

/**
 * Binds the album editor's views by id and routes taps on the album art to chooseAlbumArtwork;
 * unbind clears everything set here.
 */
public class AlbumEditorActivity_ViewBinding implements Unbinder {
  private AlbumEditorActivity target;

  /**
   * Held only so unbind can remove the listener set in the constructor.
   */
  private View albumArtView;

  public AlbumEditorActivity_ViewBinding(final AlbumEditorActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The description text goes into the error raised when the id is missing from source. It names
    // both the field and the method that need this view.
    view = Utils.findRequiredView(source, R.id.album_art, "field 'albumArt' and method 'chooseAlbumArtwork'");
    target.albumArt = Utils.castView(view, R.id.album_art, "field 'albumArt'", ImageView.class);
    albumArtView = view;
    // ButterKnife's debouncing listener filters out rapid repeated taps, so chooseAlbumArtwork is
    // not started twice by one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseAlbumArtwork();
      }
    });
    target.albumArtBackground = Utils.findRequiredViewAsType(source, R.id.album_art_background, "field 'albumArtBackground'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'titleView'", TextView.class);
    target.albumEditText = Utils.findRequiredViewAsType(source, R.id.album_edit_text, "field 'albumEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    AlbumEditorActivity target = this.target;
    // A second unbind throws instead of clearing the fields silently again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.albumArt = null;
    target.albumArtBackground = null;
    target.titleView = null;
    target.albumEditText = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    albumArtView.setOnClickListener(null);
    albumArtView = null;
  }
}
