/*
 * Connects a GenreBinder.GenreViewHolder to its row views and later releases them. The constructor
 * looks up the icon and title by id and assigns them to the holder's fields, failing if either
 * view is missing or has another type; unbind clears them and may be called only once.
 */
package musicplayer.musicapps.music.mp3player.youtube.binders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;

public class GenreBinder$GenreViewHolder_ViewBinding implements Unbinder {
    private GenreBinder.GenreViewHolder target;

    public GenreBinder$GenreViewHolder_ViewBinding(GenreBinder.GenreViewHolder target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.genre_icon, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.genre_title, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        GenreBinder.GenreViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.title = null;
    }
}
