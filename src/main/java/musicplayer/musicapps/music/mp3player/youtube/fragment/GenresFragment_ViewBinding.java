/*
 * Binds GenresFragment's recycler view and toolbar from the inflated layout by id and type; unbind
 * clears both fields once and throws on a second call.
 */
package musicplayer.musicapps.music.mp3player.youtube.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;

public class GenresFragment_ViewBinding implements Unbinder {
  private GenresFragment target;

  public GenresFragment_ViewBinding(GenresFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks either id or holds a view of another class under it.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    GenresFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
  }
}
