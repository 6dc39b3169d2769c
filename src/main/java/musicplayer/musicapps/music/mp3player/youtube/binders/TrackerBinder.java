/*
 * Binds a Tracker to a row with title, artist, thumbnail, an optional rank number and an action
 * button. A tap on a row passes the mobile-data consent check first. It then hands the adapter's
 * whole item list to YoutubePlayerManager with the tapped index and opens the player. The action
 * button builds an ActionMenu whose choices open a PlaylistDialog for this one track or share it.
 */
package musicplayer.musicapps.music.mp3player.youtube.binders;

import android.graphics.PorterDuff;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.menu.ActionMenu;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.youtube.dialog.PlaylistDialog;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;
import musicplayer.musicapps.music.mp3player.youtube.utils.ThumbnailUrls;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

/**
 * Rows of a chart or genre playlist. Ranked charts (altStyle) show each track's place. A tap
 * plays the list from that track and opens the player; the menu adds to a playlist or shares.
 */
public class TrackerBinder extends ItemViewBinder<Tracker, TrackerBinder.ViewHolder> {
    private final AppCompatActivity activity;
    /**
     * Fixed per binder; each ViewHolder uses it to decide whether the rank column shows.
     */
    private final boolean altStyle;

    public TrackerBinder(AppCompatActivity activity, Playlist playlist, boolean altStyle) {
        this.activity = activity;
        this.altStyle = altStyle;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_youtube_track_detail, parent, false));
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, Tracker tracker) {
        holder.title.setText(tracker.getTitle());
        holder.artist.setText(tracker.getArtist());
        // The rank is the row's adapter position plus one, so the first row reads 1.
        holder.order.setText(String.valueOf(getPosition(holder) + 1));
        Glide.with(activity).load(ThumbnailUrls.getDefaultThumbnailUrl(tracker.getId()))
                .placeholder(R.drawable.icon_youtube_placeholder).centerCrop().dontAnimate().into(holder.preview);
        // Listeners are set on every bind and replace those of the row's previous tracker, so a
        // recycled row acts on the tracker it shows.
        holder.itemView.setOnClickListener(v -> YoutubeHelper.runWithMobileDataConsent(activity, () -> {
            List items = getAdapter().getItems();
            // The queue is the whole list as the adapter holds it at tap time, and indexOf finds
            // the first item equal to this tracker.
            YoutubePlayerManager.getInstance().playList((List<Tracker>) items, items.indexOf(tracker));
            YoutubeHelper.openYoutubePlayer(activity);
        }));
        holder.action.setOnClickListener(v -> new ActionMenu.ActionMenuBuilder(activity, new ActionMenu.ActionMenuCallback() {
            @Override
            public void onCreateMenu(MenuInflater inflater, Menu menu) {
                inflater.inflate(R.menu.menu_youtube_tracker_action, menu);
            }

            @Override
            public void onMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.menu_addto_playlist) {
                    // The dialog gets a one-element list, the same shape it takes for several
                    // tracks.
                    new PlaylistDialog.PlaylistDialogBuilder(activity)
                            .setTitle(activity.getString(R.string.add_to_playlist))
                            .setTracks(Collections.singletonList(tracker))
                            .build();
                } else if (item.getItemId() == R.id.menu_share) {
                    YoutubeHelper.shareYoutubeTrack(activity, tracker);
                }
            }

            // Nothing needs undoing when the menu closes.
            @Override
            public void onDismiss() {
            }
        }).setTitle(tracker.getTitle()).build());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView title;
        final TextView artist;
        final TextView order;
        final ImageView action;

        ViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.tracker_preview);
            title = itemView.findViewById(R.id.tracker_title);
            artist = itemView.findViewById(R.id.tracker_artist);
            order = itemView.findViewById(R.id.tracker_order);
            action = itemView.findViewById(R.id.action_view);
            // Set once per holder; since altStyle never changes, rebinding need not touch it.
            order.setVisibility(altStyle ? View.VISIBLE : View.GONE);
            // Theme colours are read once when the row is created, not on each bind.
            title.setTextColor(ThemeUtils.getPrimaryTextColor(itemView.getContext()));
            artist.setTextColor(ThemeUtils.getSecondaryTextColor(itemView.getContext()));
            action.setColorFilter(ThemeUtils.getIconColor(itemView.getContext()), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
