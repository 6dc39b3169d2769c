/*
 * Binds the Song list of a single album into item_song rows with title, artist and cover art,
 * which Glide loads from the Song itself. setItems swaps the list and setSortedByTitle changes the
 * title format, but neither notifies the RecyclerView, so the caller has to. A click hands the
 * current list, the clicked position and the album id to MusicServiceClient.playAll on a
 * background runner, tagged as an album source.
 */
package musicplayer.musicapps.music.mp3player.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;

/**
 * The songs of one album. A row shows the track number unless the list is sorted by title; a tap
 * plays the list from that row.
 */
public class AlbumSongsAdapter extends RecyclerView.Adapter<AlbumSongsAdapter.ItemHolder> {

    private final Activity activity;
    private final long albumId;
    private List<Song> items;
    private boolean sortedByTitle;

    public AlbumSongsAdapter(Activity activity, List<Song> items, long albumId) {
        this.activity = activity;
        this.items = items;
        this.albumId = albumId;
    }

    public List<Song> getItems() {
        return items;
    }

    public void setItems(List<Song> items) {
        this.items = items;
    }

    public void setSortedByTitle(boolean sortedByTitle) {
        this.sortedByTitle = sortedByTitle;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Song song = items.get(position);
        // For example, track 3 titled Intro shows as "3. Intro" unless the list is sorted by
        // title.
        holder.title.setText(sortedByTitle ? song.title : song.track + ". " + song.title);
        holder.artist.setText(song.artist);
        // Using the application context means the load is not tied to the activity's lifecycle.
        // The default icon covers both the wait and a failed load.
        Glide.with(activity.getApplicationContext()).load(song).placeholder(R.drawable.ic_default_song_icon)
                .error(R.drawable.ic_default_song_icon).dontAnimate().into(holder.albumArt);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView artist;
        final ImageView albumArt;

        ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.song_title);
            artist = (TextView) itemView.findViewById(R.id.song_artist);
            albumArt = (ImageView) itemView.findViewById(R.id.albumArt);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while a row is being removed or before
            // layout, and the click is ignored then.
            if (position == RecyclerView.NO_POSITION) return;
            // The list reference is taken before the background hop, so a setItems call in between
            // does not change what gets played.
            List<Song> songs = items;
            BackgroundRunner.run(() -> MusicServiceClient.playAll(activity, songs, position, albumId,
                    PlatformUtils.PlaySource.Album, false));
        }
    }
}
