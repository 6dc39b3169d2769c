/*
 * Wires a PlaylistTrackerBinder.TrackerViewHolder to five views of its row: the preview image, the
 * title and artist texts, the action button and the visualizer container. Each lookup fails at
 * construction if the id is absent or the view has another type, so the row layout must hold all
 * five.
 */
package musicplayer.musicapps.music.mp3player.youtube.binders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;

public class PlaylistTrackerBinder$TrackerViewHolder_ViewBinding implements Unbinder {
    private PlaylistTrackerBinder.TrackerViewHolder target;

    public PlaylistTrackerBinder$TrackerViewHolder_ViewBinding(PlaylistTrackerBinder.TrackerViewHolder target,
                                                               View source) {
        this.target = target;

        target.trackerPreview = Utils.findRequiredViewAsType(source, R.id.tracker_preview, "field 'trackerPreview'",
                ImageView.class);
        target.trackTitle = Utils.findRequiredViewAsType(source, R.id.tracker_title, "field 'trackTitle'", TextView.class);
        target.trackerArtist = Utils.findRequiredViewAsType(source, R.id.tracker_artist, "field 'trackerArtist'", TextView.class);
        target.actionView = Utils.findRequiredViewAsType(source, R.id.action_view, "field 'actionView'", ImageView.class);
        target.visualizerContainer = Utils.findRequiredViewAsType(source, R.id.visualizer_container, "field 'visualizerContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        PlaylistTrackerBinder.TrackerViewHolder target = this.target;
        // A second unbind finds the target already nulled and throws, so each binding can be
        // released only once; clearing the fields afterwards drops the holder's references to its
        // views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.trackerPreview = null;
        target.trackTitle = null;
        target.trackerArtist = null;
        target.actionView = null;
        target.visualizerContainer = null;
    }
}
