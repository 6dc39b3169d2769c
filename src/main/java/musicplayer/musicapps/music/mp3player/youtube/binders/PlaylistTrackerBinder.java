/*
 * Shows the tracks of one saved YouTube playlist in a multitype list, giving each row a title,
 * artist, thumbnail, playing indicator and menu. onCreateViewHolder inflates the shared
 * track-detail row, and the TrackerViewHolder constructor themes it and shows or hides the reorder
 * handle. onBindViewHolder fills the row, attaches listeners, and moves the one shared visualizer
 * view into the row of the track that YoutubePlayerManager reports as current and playing. Tapping
 * a row plays the adapter's whole list from that track; the menu adds the track to another
 * playlist, removes it from this one, or shares it.
 */
package musicplayer.musicapps.music.mp3player.youtube.binders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.obrobex.funnyad.effects.DisplayUtils;

import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.menu.ActionMenu;
import musicplayer.musicapps.music.mp3player.menu.ActionMenu.ActionMenuBuilder;
import musicplayer.musicapps.music.mp3player.menu.ActionMenu.ActionMenuCallback;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.AppContext;
import musicplayer.musicapps.music.mp3player.utils.ViewUtils;
import musicplayer.musicapps.music.mp3player.widgets.MusicVisualizer;
import musicplayer.musicapps.music.mp3player.youtube.dialog.PlaylistDialog.PlaylistDialogBuilder;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.utils.ThumbnailUrls;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

/**
 * Binds the trackers of a playlist; the reorder handle is shown when reordering is enabled.
 */
public class PlaylistTrackerBinder extends ItemViewBinder<Tracker, PlaylistTrackerBinder.TrackerViewHolder> {

    private AppCompatActivity activity;
    /**
     * The same drawable is shown while a thumbnail loads and when it fails to load.
     */
    private Drawable placeholder;
    /**
     * The playlist being shown; the menu's remove action deletes a track from this playlist's id.
     */
    private Playlist playlist;
    private boolean reorderEnabled;
    /**
     * One visualizer view serves the whole binder rather than one per row, so at most one row can
     * show it at a time.
     */
    private MusicVisualizer visualizer;
    /**
     * Width and height of the visualizer: 18 dp converted to pixels once in the constructor.
     */
    private int visualizerSize;

    public PlaylistTrackerBinder(AppCompatActivity activity, Playlist playlist, boolean reorderEnabled) {
        this.activity = activity;
        this.reorderEnabled = reorderEnabled;
        this.placeholder = android.support.v7.content.res.AppCompatResources.getDrawable(activity, R.drawable.ic_default_song_icon);
        this.playlist = playlist;
        visualizer = new MusicVisualizer(activity);
        // The visualizer is given a fixed id and the theme's accent color before it is first
        // attached to any row.
        visualizer.setId(R.id.music_visualizer);
        visualizer.setColor(ThemeUtils.getAccentColor(activity));
        visualizerSize = DisplayUtils.dpToPx(activity, 18f);
    }


    @Override
    protected TrackerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createTrackerViewHolder(inflater, parent);
    }

    protected TrackerViewHolder createTrackerViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_youtube_track_detail, parent, false);
        return new TrackerViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(TrackerViewHolder holder, Tracker item) {
        bindTracker(holder, item);
    }

    /**
     * Called on every bind of a possibly recycled holder, so each branch below must leave the row
     * correct whatever it showed before.
     */
    protected void bindTracker(TrackerViewHolder holder, final Tracker tracker) {
        holder.trackTitle.setText(tracker.getTitle());
        holder.trackerArtist.setText(tracker.getArtist());
        Context context = AppContext.getInstance().getContext();

        Glide.with(context).load(ThumbnailUrls.getDefaultThumbnailUrl(tracker.getId()))
                .placeholder(placeholder).error(placeholder).centerCrop().dontAnimate().into(holder.trackerPreview);
        holder.bindListeners(tracker);

        Tracker current = YoutubePlayerManager.getInstance().getCurrentVideo();
        // A row counts as playing only if its id equals the current video's id and the player is
        // playing; a paused current track shows no visualizer.
        if (current != null && tracker.getId().equals(current.getId())
                && YoutubePlayerManager.getInstance().isPlaying()) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(visualizerSize, visualizerSize, Gravity.CENTER);
            // An Android view can have only one parent, so the shared visualizer is detached from
            // whichever row holds it before being added here; without this, addView would throw.
            ViewUtils.removeFromParent(visualizer);
            holder.visualizerContainer.addView(visualizer, lp);
        } else {
            // Detach only when the visualizer sits in this holder's container. A recycled holder
            // may still carry it from an earlier bind, while a visualizer in another row must stay
            // where it is.
            if (visualizer.getParent() == holder.visualizerContainer) {
                ViewUtils.removeFromParent(visualizer);
            }
        }
    }

    class TrackerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tracker_preview)
        ImageView trackerPreview;
        @BindView(R.id.tracker_title)
        TextView trackTitle;
        @BindView(R.id.tracker_artist)
        TextView trackerArtist;
        @BindView(R.id.action_view)
        ImageView actionView;
        @BindView(R.id.visualizer_container)
        FrameLayout visualizerContainer;
        private ActionMenu actionMenu;


        public TrackerViewHolder(View itemView) {
            super(itemView);
            // The order-number view of the shared row layout is always hidden in this list.
            itemView.findViewById(R.id.tracker_order).setVisibility(View.GONE);

            ImageView reorder = itemView.findViewById(R.id.reorder);
            // reorderEnabled is read from the enclosing binder, so every holder this binder
            // creates gets the same handle visibility.
            if (reorderEnabled) {
                reorder.setVisibility(View.VISIBLE);
                com.afollestad.appthemeengine.util.TintHelper.setTint(reorder.getDrawable(),
                        ThemeUtils.getIconColor(itemView.getContext()));
            } else {
                reorder.setVisibility(View.GONE);
            }
            // Binding happens after the reorder setup, which uses plain findViewById, and before
            // the theme colors, which need the bound fields.
            ButterKnife.bind(this, itemView);

            Context context = itemView.getContext();

            trackTitle.setTextColor(ThemeUtils.getPrimaryTextColor(context));
            trackerArtist.setTextColor(ThemeUtils.getSecondaryTextColor(context));
            actionView.setColorFilter(ThemeUtils.getIconColor(context), PorterDuff.Mode.SRC_ATOP);
        }

        /**
         * Called on each bind and replaces the previous listeners, so the lambdas capture the
         * tracker now shown in the row.
         */
        private void bindListeners(final Tracker tracker) {
            itemView.setOnClickListener(v -> {
                Runnable runnable = () -> {
                    // Plays the adapter's current item list from the tapped track's position,
                    // looked up at click time, then opens the player screen. Both steps are
                    // wrapped in a Runnable handed to runWithMobileDataConsent rather than run
                    // directly.
                    YoutubePlayerManager.getInstance().playList((List) PlaylistTrackerBinder.this.getAdapter().getItems(),
                            PlaylistTrackerBinder.this.getAdapter().getItems().indexOf(tracker));
                    YoutubeHelper.openYoutubePlayer(activity);
                };
                YoutubeHelper.runWithMobileDataConsent(activity, runnable);
            });

            actionView.setOnClickListener(v -> {
                Context context = AppContext.getInstance().getContext();
                Analytics.logEvent(context, "Youtube tracker更多", "点击");
                // The built menu is kept in actionMenu until its onDismiss callback clears it.
                actionMenu = new ActionMenuBuilder(activity, new ActionMenuCallback() {
                    @Override
                    public void onCreateMenu(MenuInflater inflater, Menu menu) {
                        inflater.inflate(R.menu.menu_youtube_tracker_action, menu);
                        // The shared tracker menu is inflated, and its remove-from-playlist item
                        // is made visible for this list.
                        menu.findItem(R.id.menu_remove_from_playlist).setVisible(true);
                    }

                    @Override
                    public void onMenuItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_addto_playlist:
                                Analytics.logEvent(context, "Youtube Playlist更多", "Add to playlist");
                                PlaylistDialogBuilder builder = new PlaylistDialogBuilder(activity);
                                builder.setTitle(activity.getString(R.string.add_to_playlist))
                                        .setTracks(Collections.singletonList(tracker))
                                        .build();
                                break;
                            case R.id.menu_remove_from_playlist:
                                Analytics.logEvent(context, "Youtube Playlist更多", "Remove from playlist");
                                // Removal first deletes the tracker from the stored playlist. It
                                // then takes the tracker out of the adapter's list at its current
                                // index and notifies only that position, so the RecyclerView drops
                                // just that row.
                                PlaylistStore.removeFromPlaylist(tracker.getId(), playlist.getId());
                                int position = PlaylistTrackerBinder.this.getAdapter().getItems().indexOf(tracker);
                                PlaylistTrackerBinder.this.getAdapter().getItems().remove(position);
                                PlaylistTrackerBinder.this.getAdapter().notifyItemRemoved(position);
                                break;
                            case R.id.menu_share:
                                Analytics.logEvent(context, "Youtube Playlist更多", "Share Youtube video");
                                YoutubeHelper.shareYoutubeTrack(activity, tracker);
                            default:
                                break;

                        }
                    }

                    @Override
                    public void onDismiss() {
                        actionMenu = null;
                    }
                }).setTitle(tracker.getTitle())
                        .build();
            });
        }
    }
}
