/*
 * Fills the playlist row holder's seven view fields from views found by id in the row layout, and
 * nulls them again on unbind. The constructor binds all the fields in one pass. Unbind may run
 * once, and after it every one of the holder's fields is null.
 */
package musicplayer.musicapps.music.mp3player.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;

public class PlaylistAdapter$ItemHolder_ViewBinding implements Unbinder {
  private PlaylistAdapter.ItemHolder target;

  /**
   * Each lookup is required and type-checked, so a missing id or a view of the wrong class stops
   * construction instead of leaving a bad field.
   */
  public PlaylistAdapter$ItemHolder_ViewBinding(PlaylistAdapter.ItemHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.album_title, "field 'title'", TextView.class);
    target.artist = Utils.findRequiredViewAsType(source, R.id.album_artist, "field 'artist'", TextView.class);
    target.albumArt = Utils.findRequiredViewAsType(source, R.id.album_art, "field 'albumArt'", ImageView.class);
    target.popupMenu = Utils.findRequiredViewAsType(source, R.id.popup_menu, "field 'popupMenu'", ImageView.class);
    target.adWrapper = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adWrapper'", LinearLayout.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'headerLayout'", LinearLayout.class);
    target.playlistTypeIcon = Utils.findRequiredViewAsType(source, R.id.playlist_type_icon, "field 'playlistTypeIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlaylistAdapter.ItemHolder target = this.target;
    // Calling unbind twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.artist = null;
    target.albumArt = null;
    target.popupMenu = null;
    target.adWrapper = null;
    target.headerLayout = null;
    target.playlistTypeIcon = null;
  }
}
