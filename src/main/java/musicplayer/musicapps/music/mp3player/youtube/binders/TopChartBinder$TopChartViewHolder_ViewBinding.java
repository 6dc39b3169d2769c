/*
 * Wires the four views of a top-chart row into a TopChartBinder.TopChartViewHolder by resource id
 * and clears them again. The constructor looks up each view under the given root and fails if an
 * id is missing or has the wrong type. unbind releases the references and may run only once.
 */
package musicplayer.musicapps.music.mp3player.youtube.binders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;

public class TopChartBinder$TopChartViewHolder_ViewBinding implements Unbinder {
  private TopChartBinder.TopChartViewHolder target;

  public TopChartBinder$TopChartViewHolder_ViewBinding(TopChartBinder.TopChartViewHolder target,
      View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.chart_icon, "field 'icon'", ImageView.class);
    target.top1 = Utils.findRequiredViewAsType(source, R.id.chart_song_top1, "field 'top1'", TextView.class);
    target.top2 = Utils.findRequiredViewAsType(source, R.id.chart_song_top2, "field 'top2'", TextView.class);
    target.top3 = Utils.findRequiredViewAsType(source, R.id.chart_song_top3, "field 'top3'", TextView.class);
  }

  @Override
  public void unbind() {
    TopChartBinder.TopChartViewHolder target = this.target;
    // A second unbind call throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.top1 = null;
    target.top2 = null;
    target.top3 = null;
  }
}
