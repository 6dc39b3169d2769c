/*
 * Wires the song-selection row holder's view fields to views found by id in the row layout, and
 * clears them again. The constructor fills all six fields at once, and unbind nulls the same six;
 * it may run only once per binding.
 */
package musicplayer.musicapps.music.mp3player.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;

public class MultipleSelectionAdapter$ItemHolder_ViewBinding implements Unbinder {
    private MultipleSelectionAdapter.ItemHolder target;

    /**
     * Each lookup is required, so a layout lacking any of these ids fails here rather than leaving
     * a null field to be hit later.
     */
    public MultipleSelectionAdapter$ItemHolder_ViewBinding(MultipleSelectionAdapter.ItemHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'title'", TextView.class);
        target.artist = Utils.findRequiredViewAsType(source, R.id.song_artist, "field 'artist'", TextView.class);
        target.albumArt = Utils.findRequiredViewAsType(source, R.id.albumArt, "field 'albumArt'", ImageView.class);
        target.bitRate = Utils.findRequiredViewAsType(source, R.id.iv_bitrate, "field 'bitRate'", ImageView.class);
        target.selection = Utils.findRequiredViewAsType(source, R.id.iv_selection, "field 'selection'", ImageView.class);
        target.songLayout = Utils.findRequiredView(source, R.id.song_layout, "field 'songLayout'");
    }

    @Override
    public void unbind() {
        MultipleSelectionAdapter.ItemHolder target = this.target;
        // A second unbind throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.artist = null;
        target.albumArt = null;
        target.bitRate = null;
        target.selection = null;
        target.songLayout = null;
    }
}
