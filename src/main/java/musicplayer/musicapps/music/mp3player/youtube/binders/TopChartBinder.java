/*
 * Renders a chart Playlist as one RecyclerView row for the multitype adapter. The holder is
 * inflated from item_top_chart and its text and icon are coloured from the theme once, when it is
 * created. bindChart then fills in the chart icon and the first three tracks, and sets a click
 * handler that logs an analytics event and opens the playlist's detail screen. The activity given
 * to the constructor is kept for that click handler.
 */
package musicplayer.musicapps.music.mp3player.youtube.binders;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.drakeet.multitype.ItemViewBinder;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.Analytics;
import musicplayer.musicapps.music.mp3player.youtube.data.ChartRepository;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

public class TopChartBinder extends ItemViewBinder {
    /**
     * Used as the context for the analytics event and for opening the detail screen when a row is
     * clicked.
     */
    private AppCompatActivity activity;

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        // The casts assume that only Playlist items and holders made by createViewHolder reach
        // this binder; any other type throws ClassCastException.
        bindChart((TopChartViewHolder) holder, (Playlist) item);
    }

    public TopChartBinder(AppCompatActivity activity) {
        this.activity = activity;
    }


    protected TopChartViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.item_top_chart, parent, false);
        return new TopChartViewHolder(view);
    }

    /**
     * The playlist must hold at least three trackers, since get(2) throws
     * IndexOutOfBoundsException on a shorter list.
     */
    protected void bindChart(TopChartViewHolder holder, final Playlist playlist) {
        holder.icon.setImageResource(ChartRepository.getChartIcon(playlist.getId()));
        holder.top1.setText(formatTrackLine(1, playlist.getTrackers().get(0)));
        holder.top2.setText(formatTrackLine(2, playlist.getTrackers().get(1)));
        holder.top3.setText(formatTrackLine(3, playlist.getTrackers().get(2)));
        holder.itemView.setOnClickListener(view -> {
            // The click passes a new Playlist built only from the id and title, so the detail
            // screen gets an empty track list rather than the preview tracks shown in this row.
            Playlist playlistCopy = new Playlist(playlist.getId(), playlist.getTitle());
            Analytics.logEvent(activity,"排行榜点击数",ChartRepository.getChartName(playlist.getId()));
            YoutubeHelper.showPlaylistDetails(activity, playlistCopy);
        });
    }

    /**
     * For example, order 2 with title "Song" and artist "Band" gives "2. Song - Band".
     */
    private String formatTrackLine(int order, Tracker tracker) {
        return order + ". " + tracker.getTitle() + " - " + tracker.getArtist();
    }

    class TopChartViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.chart_icon)
        ImageView icon;
        @BindView(R.id.chart_song_top1)
        TextView top1;
        @BindView(R.id.chart_song_top2)
        TextView top2;
        @BindView(R.id.chart_song_top3)
        TextView top3;

        public TopChartViewHolder(View view) {
            super(view);
            // Binding must run before the setTextColor calls below, because top1 to top3 stay null
            // until ButterKnife fills them.
            ButterKnife.bind(this, view);
            int color = ThemeUtils.getTextColor(view.getContext());
            // tint the action icon with the theme colour
            com.afollestad.appthemeengine.util.TintHelper.setTint((ImageView) view.findViewById(R.id.action_view), ThemeUtils.getIconColor(view.getContext()));
            top1.setTextColor(color);
            top2.setTextColor(color);
            top3.setTextColor(color);
        }
    }

}
