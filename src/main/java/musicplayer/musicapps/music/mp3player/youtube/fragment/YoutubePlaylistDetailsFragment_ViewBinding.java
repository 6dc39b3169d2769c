/*
 * Fills and clears YoutubePlaylistDetailsFragment's annotated view fields. The constructor looks
 * up each field's view by id in the given root and requires it to exist with the stated type.
 * unbind nulls the same fields and drops the target, so a second unbind throws
 * IllegalStateException.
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

public class YoutubePlaylistDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks this binding as cleared.
   */
  private YoutubePlaylistDetailsFragment target;

  public YoutubePlaylistDetailsFragment_ViewBinding(YoutubePlaylistDetailsFragment target,
      View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has another type; the quoted field name
    // is used in that error.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.headerBackground = Utils.findRequiredViewAsType(source, R.id.top_chart_background, "field 'headerBackground'", ImageView.class);
    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.top_chart_icon, "field 'headerIcon'", ImageView.class);
    target.playlistTitle = Utils.findRequiredViewAsType(source, R.id.chart_title, "field 'playlistTitle'", TextView.class);
    target.playlistDetail = Utils.findRequiredViewAsType(source, R.id.chart_details, "field 'playlistDetail'", TextView.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'headerLayout'", LinearLayout.class);
  }

  /**
   * Called once per binding; the fragment calls it from onDestroyView before it disposes its
   * subscriptions.
   */
  @Override
  public void unbind() {
    YoutubePlaylistDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarLayout = null;
    target.toolbar = null;
    target.recyclerView = null;
    target.headerBackground = null;
    target.headerIcon = null;
    target.playlistTitle = null;
    target.playlistDetail = null;
    target.headerLayout = null;
  }
}
