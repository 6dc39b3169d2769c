/*
 * Assigns the fragment's annotated view fields by looking up each id in the inflated view, and
 * clears them again on unbind. Every lookup is required: a missing view or one of the wrong type
 * fails at once with an exception naming the field, instead of leaving a null that breaks later.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;

public class PlaylistDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private PlaylistDetailsFragment target;

  public PlaylistDetailsFragment_ViewBinding(PlaylistDetailsFragment target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.headerBackground = Utils.findRequiredViewAsType(source, R.id.top_chart_background, "field 'headerBackground'", ImageView.class);
    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.top_chart_icon, "field 'headerIcon'", ImageView.class);
    target.playlistTitle = Utils.findRequiredViewAsType(source, R.id.chart_title, "field 'playlistTitle'", TextView.class);
    target.playlistDetail = Utils.findRequiredViewAsType(source, R.id.chart_details, "field 'playlistDetail'", TextView.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'headerLayout'", LinearLayout.class);
    // Only the plain lookup is used here because the field is typed as View, so no cast is needed.
    target.contentView = Utils.findRequiredView(source, R.id.content, "field 'contentView'");
  }

  @Override
  public void unbind() {
    PlaylistDetailsFragment target = this.target;
    // Unbinding twice is treated as an error; PlaylistDetailsFragment calls it once, in
    // onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field keeps the fragment from holding the destroyed view tree after its view
    // is gone.
    target.toolbar = null;
    target.appBarLayout = null;
    target.recyclerView = null;
    target.headerBackground = null;
    target.headerIcon = null;
    target.playlistTitle = null;
    target.playlistDetail = null;
    target.headerLayout = null;
    target.contentView = null;
  }
}
