/*
 * Binds the song tag editor screen's views into the fields of the given activity and sends clicks
 * on the album art view to its chooseAlbumArtwork method. The constructor does every lookup
 * against the given source view. It keeps the one clickable view so that unbind can later clear
 * the fields and detach that listener.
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

public class SongTagEditorActivity_ViewBinding implements Unbinder {
  private SongTagEditorActivity target;

  /**
   * Held only so unbind can remove the click listener, since the activity's own albumArt field is
   * cleared first.
   */
  private View albumArtView;

  public SongTagEditorActivity_ViewBinding(final SongTagEditorActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at once with the quoted field name if the id is absent or the
    // view has another type, so layout and field types must stay in step.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.artistEditText = Utils.findRequiredViewAsType(source, R.id.new_artist_name, "field 'artistEditText'", EditText.class);
    target.albumEditText = Utils.findRequiredViewAsType(source, R.id.new_album_name, "field 'albumEditText'", EditText.class);
    target.titleEditText = Utils.findRequiredViewAsType(source, R.id.new_track_name, "field 'titleEditText'", EditText.class);
    target.genreEditText = Utils.findRequiredViewAsType(source, R.id.new_genre_name, "field 'genreEditText'", EditText.class);
    // A single lookup serves both the albumArt field and the click handler, which is why the
    // description names both.
    view = Utils.findRequiredView(source, R.id.album_art, "field 'albumArt' and method 'chooseAlbumArtwork'");
    target.albumArt = Utils.castView(view, R.id.album_art, "field 'albumArt'", ImageView.class);
    albumArtView = view;
    // The debouncing listener filters rapid repeat clicks, so a quick double tap opens the artwork
    // chooser only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseAlbumArtwork();
      }
    });
    target.albumArtBackground = Utils.findRequiredViewAsType(source, R.id.album_art_blurred, "field 'albumArtBackground'", ImageView.class);
    // List order is track, album, artist, genre, so index 0 is the track title label and index 3
    // the genre label.
    target.titleViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.track_title, "field 'titleViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.album_title, "field 'titleViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.artist_title, "field 'titleViews'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.genre_title, "field 'titleViews'", TextView.class));
  }

  @Override
  public void unbind() {
    SongTagEditorActivity target = this.target;
    // A second call to unbind throws because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.artistEditText = null;
    target.albumEditText = null;
    target.titleEditText = null;
    target.genreEditText = null;
    target.albumArt = null;
    target.albumArtBackground = null;
    target.titleViews = null;

    // Detaching the listener drops the anonymous class's reference to the activity once the screen
    // is torn down.
    albumArtView.setOnClickListener(null);
    albumArtView = null;
  }
}
