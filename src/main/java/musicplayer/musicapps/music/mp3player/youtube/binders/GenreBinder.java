/*
 * Renders each Playlist as a genre grid cell in a multitype list and opens that playlist's details
 * when the cell is tapped. onCreateViewHolder inflates the grid layout into a GenreViewHolder,
 * whose fields ButterKnife fills. onBindViewHolder then sets the icon and title from the Playlist
 * and installs the click handler, which uses the Context passed to the constructor.
 */
package musicplayer.musicapps.music.mp3player.youtube.binders;

import android.content.Context;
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
import musicplayer.musicapps.music.mp3player.youtube.data.ChartRepository;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

public class GenreBinder extends ItemViewBinder<Playlist, GenreBinder.GenreViewHolder> {

    /**
     * Stored from the constructor and used only when a cell is clicked, to open the details
     * screen.
     */
    private Context context;

    public GenreBinder(Context context) {
        this.context = context;
    }

    @Override
    protected GenreViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createGenreViewHolder(inflater, parent);
    }

    protected GenreViewHolder createGenreViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_genre_grid, parent, false);
        return new GenreViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(GenreViewHolder holder, Playlist playlist) {
        bindGenre(holder, playlist);
    }

    protected void bindGenre(GenreViewHolder holder, final Playlist playlist) {
        // The icon is chosen from the playlist id alone through ChartRepository, not from any
        // image data on the Playlist.
        int iconRes = ChartRepository.getChartIcon(playlist.getId());
        holder.icon.setImageResource(iconRes);
        holder.title.setText(playlist.getTitle());
        holder.itemView.setOnClickListener(v -> {
            // The listener captures the bound playlist, and the details screen receives a new
            // Playlist carrying only its id and title.
            Playlist playlistCopy = new Playlist(playlist.getId(), playlist.getTitle());
            YoutubeHelper.showPlaylistDetails(context, playlistCopy);
        });
    }

    static class GenreViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.genre_icon)
        ImageView icon;
        @BindView(R.id.genre_title)
        TextView title;

        public GenreViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
