/*
 * Connects SongsMultipleSelectFragment's annotated fields and click handlers to the views under a
 * given root. The constructor looks up each view by id, assigns it to the fragment, and wires the
 * two button layouts to onAddToPlaylistClicked and onDeleteClicked. unbind reverses all of it and
 * may run only once.
 */
package musicplayer.musicapps.music.mp3player.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import musicplayer.musicapps.music.mp3player.R;

public class SongsMultipleSelectFragment_ViewBinding implements Unbinder {
    private SongsMultipleSelectFragment target;

    /**
     * Kept so that unbind can still remove the click listener after the fragment's field has been
     * nulled.
     */
    private View addToPlaylistLayout;

    private View deleteLayout;

    public SongsMultipleSelectFragment_ViewBinding(final SongsMultipleSelectFragment target, View source) {
        this.target = target;

        // Each required lookup fails with the quoted description if the id is missing from the
        // layout.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
        target.bottomLayout = Utils.findRequiredView(source, R.id.bottom_layout, "field 'bottomLayout'");
        target.addToPlaylistImageView = Utils.findRequiredViewAsType(source, R.id.add_to_playlist_icon, "field 'addToPlaylistImageView'", ImageView.class);
        target.deleteImageView = Utils.findRequiredViewAsType(source, R.id.delete_icon, "field 'deleteImageView'", ImageView.class);
        target.addToPlaylistTitleTextView = Utils.findRequiredViewAsType(source, R.id.add_to_playlist_title, "field 'addToPlaylistTitleTextView'", TextView.class);
        target.deleteTitleTextView = Utils.findRequiredViewAsType(source, R.id.delete_title, "field 'deleteTitleTextView'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.add_to_playlist_layout, "field 'addToPlaylistView' and method 'onAddToPlaylistClicked'");
        target.addToPlaylistView = view;
        addToPlaylistLayout = view;
        // The debouncing listener drops rapid repeat clicks, so one tap starts one lookup.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddToPlaylistClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.delete_layout, "field 'deleteView' and method 'onDeleteClicked'");
        target.deleteView = view;
        deleteLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDeleteClicked();
            }
        });
        target.separateLine = Utils.findRequiredView(source, R.id.seporator_line, "field 'separateLine'");
    }

    @Override
    public void unbind() {
        SongsMultipleSelectFragment target = this.target;
        // A second call to unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.bottomLayout = null;
        target.addToPlaylistImageView = null;
        target.deleteImageView = null;
        target.addToPlaylistTitleTextView = null;
        target.deleteTitleTextView = null;
        target.addToPlaylistView = null;
        target.deleteView = null;
        target.separateLine = null;

        // Removing the listeners stops the views from holding the fragment through the anonymous
        // click classes.
        addToPlaylistLayout.setOnClickListener(null);
        addToPlaylistLayout = null;
        deleteLayout.setOnClickListener(null);
        deleteLayout = null;
    }
}
