/*
 * Shows the YouTube play queue in a multitype list, using the same track-detail row as the
 * playlist screen. Each bind fills the title, artist and thumbnail, attaches listeners, and moves
 * a single shared visualizer into the row whose track YoutubePlayerManager reports as current and
 * playing. Tapping a row restarts playback of the adapter's list from that track without opening
 * the player screen. The row menu adds the track to a playlist, removes it from the queue through
 * YoutubePlayerManager, or shares it, and the reorder handle is always shown.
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

import musicplayer.musicapps.music.mp3player.menu.ActionMenu;
import musicplayer.musicapps.music.mp3player.menu.ActionMenu.ActionMenuBuilder;
import musicplayer.musicapps.music.mp3player.menu.ActionMenu.ActionMenuCallback;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.utils.AppContext;
import musicplayer.musicapps.music.mp3player.utils.ViewUtils;
import musicplayer.musicapps.music.mp3player.widgets.MusicVisualizer;
import musicplayer.musicapps.music.mp3player.youtube.R;
import musicplayer.musicapps.music.mp3player.youtube.dialog.PlaylistDialog.PlaylistDialogBuilder;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.utils.ThumbnailUrls;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

/**
 * Binds the trackers of the YouTube play queue and handles their item and menu actions.
 */
public class QueueTrackerBinder extends ItemViewBinder<Tracker, QueueTrackerBinder.TrackerViewHolder> {

    /**
     * Used for the menu, the playlist dialog, sharing and the mobile-data consent check.
     */
    private AppCompatActivity activity;
    private Drawable placeholder;
    private MusicVisualizer visualizer;
    private int visualizerSize;

    public QueueTrackerBinder(AppCompatActivity activity) {
        this.activity = activity;
        // The placeholder comes from this module's R, imported above, while the layouts, ids,
        // menus and strings below are named through the app's R in full.
        this.placeholder = android.support.v7.content.res.AppCompatResources.getDrawable(activity,
                R.drawable.icon_youtube_placeholder);
        // A single visualizer serves every row, and visualizerSize fixes it at an 18 dp square in
        // pixels.
        visualizer = new MusicVisualizer(activity);
        visualizer.setId(musicplayer.musicapps.music.mp3player.R.id.music_visualizer);
        visualizer.setColor(ThemeUtils.getAccentColor(activity));
        visualizerSize = DisplayUtils.dpToPx(activity, 18f);
    }

    @Override
    protected TrackerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createTrackerViewHolder(inflater, parent);
    }

    protected TrackerViewHolder createTrackerViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(musicplayer.musicapps.music.mp3player.R.layout.item_youtube_track_detail, parent, false);
        return new TrackerViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(TrackerViewHolder holder, Tracker item) {
        bindTracker(holder, item);
    }

    /**
     * Runs on every bind of a possibly recycled holder, so both visualizer branches must reset
     * whatever that holder showed before.
     */
    protected void bindTracker(TrackerViewHolder holder, final Tracker tracker) {
        holder.trackTitle.setText(tracker.getTitle());
        holder.trackerArtist.setText(tracker.getArtist());
        Context context = AppContext.getInstance().getContext();
        // The thumbnail URL is derived from the track id only. The placeholder covers both loading
        // and failure, and dontAnimate skips Glide's fade so recycled rows swap images at once.
        Glide.with(context)
                .load(ThumbnailUrls.getDefaultThumbnailUrl(tracker.getId()))
                .placeholder(placeholder)
                .error(placeholder)
                .centerCrop()
                .dontAnimate().into(holder.trackerPreview);
        holder.bindListeners(tracker);
        Tracker current = YoutubePlayerManager.getInstance().getCurrentVideo();
        // For example, if the current video has the same id but the player is paused, the else
        // branch runs and the visualizer is not shown in this row.
        if (current != null && tracker.getId().equals(current.getId())
                && YoutubePlayerManager.getInstance().isPlaying()) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(visualizerSize, visualizerSize, Gravity.CENTER);
            // A view may have only one parent, so the visualizer is detached from any other row
            // before addView; skipping this would throw when it is already attached.
            ViewUtils.removeFromParent(visualizer);
            holder.visualizerContainer.addView(visualizer, lp);
        } else {
            // Detach only when the visualizer is in this holder's own container, so a visualizer
            // now shown in some other row is left in place.
            if (visualizer.getParent() == holder.visualizerContainer) {
                ViewUtils.removeFromParent(visualizer);
            }
        }
    }

    class TrackerViewHolder extends RecyclerView.ViewHolder {
        @BindView(musicplayer.musicapps.music.mp3player.R.id.tracker_preview)
        ImageView trackerPreview;
        @BindView(musicplayer.musicapps.music.mp3player.R.id.tracker_title)
        TextView trackTitle;
        @BindView(musicplayer.musicapps.music.mp3player.R.id.tracker_artist)
        TextView trackerArtist;
        @BindView(musicplayer.musicapps.music.mp3player.R.id.action_view)
        ImageView actionView;
        @BindView(musicplayer.musicapps.music.mp3player.R.id.visualizer_container)
        FrameLayout visualizerContainer;
        private ActionMenu actionMenu;

        /**
         * Binding runs first here, so the bound fields exist before the text and icon colors are
         * applied.
         */
        public TrackerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.findViewById(musicplayer.musicapps.music.mp3player.R.id.tracker_order)
                    .setVisibility(View.GONE);
            // The reorder handle is always visible in the queue, unlike PlaylistTrackerBinder
            // where a flag decides, and it is tinted with the theme's icon color.
            itemView.findViewById(musicplayer.musicapps.music.mp3player.R.id.reorder)
                    .setVisibility(View.VISIBLE);
            trackTitle.setTextColor(ThemeUtils.getPrimaryTextColor(itemView.getContext()));
            trackerArtist.setTextColor(ThemeUtils.getSecondaryTextColor(itemView.getContext()));
            actionView.setColorFilter(ThemeUtils.getIconColor(itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
            ImageView reorder = itemView.findViewById(musicplayer.musicapps.music.mp3player.R.id.reorder);
            reorder.setVisibility(View.VISIBLE);
            com.afollestad.appthemeengine.util.TintHelper.setTint(reorder.getDrawable(),
                    ThemeUtils.getIconColor(itemView.getContext()));
        }

        /**
         * Re-run on each bind so the lambdas capture the tracker currently shown; the earlier
         * listeners are replaced, not added to.
         */
        private void bindListeners(final Tracker tracker) {
            itemView.setOnClickListener(v -> {
                // The start index is computed when the Runnable executes, from the adapter's list
                // at that moment. The Runnable goes to runWithMobileDataConsent instead of being
                // run directly.
                Runnable runnable = () -> YoutubePlayerManager.getInstance().playList
                        ((List) QueueTrackerBinder.this.getAdapter().getItems(), QueueTrackerBinder.this.getAdapter().getItems().indexOf(tracker));
                YoutubeHelper.runWithMobileDataConsent(activity, runnable);
            });

            actionView.setOnClickListener(v -> {
                Context context = AppContext.getInstance().getContext();
                Analytics.logEvent(context, "Youtube tracker更多", "点击");
                actionMenu = new ActionMenuBuilder(activity, new ActionMenuCallback() {
                    @Override
                    public void onCreateMenu(MenuInflater inflater, Menu menu) {
                        inflater.inflate(musicplayer.musicapps.music.mp3player.R.menu
                                        .menu_youtube_tracker_action,
                                menu);
                        // Unlike the playlist screen, the item made visible here is
                        // remove-from-queue.
                        menu.findItem(musicplayer.musicapps.music.mp3player.R.id
                                .menu_remove_from_queue).setVisible(true);
                    }

                    @Override
                    public void onMenuItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            case musicplayer.musicapps.music.mp3player.R.id.menu_addto_playlist:
                                Analytics.logEvent(context, "Youtube更多", "Add to playlist");
                                PlaylistDialogBuilder builder = new PlaylistDialogBuilder
                                        (activity);
                                builder.setTitle(activity.getString(musicplayer.musicapps.music.mp3player.R.string.add_to_playlist))
                                        .setTracks(Collections.singletonList(tracker))
                                        .build();
                                break;
                            case musicplayer.musicapps.music.mp3player.R.id.menu_remove_from_queue:
                                Analytics.logEvent(context, "Youtube更多", "Remove from queue");
                                // The index is read before the manager removes the tracker because
                                // notifyItemRemoved needs it. This case does not edit the
                                // adapter's list itself; it only notifies that position.
                                int index = QueueTrackerBinder.this.getAdapter().getItems().indexOf(tracker);
                                YoutubePlayerManager.getInstance().remove(tracker);
                                QueueTrackerBinder.this.getAdapter().notifyItemRemoved(index);
                                break;
                            case musicplayer.musicapps.music.mp3player.R.id.menu_share:
                                Analytics.logEvent(context, "Youtube更多", "分享Youtube视频");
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
