/*
 * Maps adapter positions to songs through headerCount, which is 1 only when the header is enabled
 * and a header view was given. getSong, removeSong and addSong all subtract it, so callers pass
 * adapter positions, not list indices. The three display flags are fixed at construction, while
 * the list, the playlist and the header switch can change later without any notify. A click sends
 * every song id plus the clicked index to MusicServiceClient.playAll on a background runner. The
 * source is the playlist id, or -1 when there is no playlist.
 */
package musicplayer.musicapps.music.mp3player.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import musicplayer.musicapps.music.mp3player.MusicServiceClient;
import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.tasks.BackgroundRunner;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;

/**
 * The songs of a playlist, with an optional header view as row 0. Rows can show the art and their
 * number, and a drag handle when the list can be reordered; a tap plays the list from that song.
 */
public class SongsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_SONG = 0;

    private final Activity activity;
    private final View headerView;
    private final boolean showArt;
    private final boolean numbered;
    private final boolean reorderable;
    private List<Song> songs;
    private Playlist playlist;
    /**
     * On by default; switching it shifts every position by one, so the whole list needs a refresh
     * after a change.
     */
    private boolean headerEnabled = true;

    public SongsListAdapter(Activity activity, List<Song> songs, View headerView, boolean showArt,
                            boolean numbered, boolean reorderable) {
        this.activity = activity;
        this.songs = songs;
        this.headerView = headerView;
        this.showArt = showArt;
        this.numbered = numbered;
        this.reorderable = reorderable;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    private int headerCount() {
        return headerEnabled && headerView != null ? 1 : 0;
    }

    public List<Song> getSongs() {
        return songs;
    }

    public void setSongs(List<Song> songs) {
        this.songs = songs;
    }

    public Song getSong(int position) {
        // For example, with the header on, adapter position 3 is songs index 2.
        return songs.get(position - headerCount());
    }

    public void removeSong(int position) {
        // These change the list in place without a notify, so the list given has to be mutable.
        songs.remove(position - headerCount());
    }

    public void addSong(int position, Song song) {
        songs.add(position - headerCount(), song);
    }

    public long[] getSongIds() {
        // Ids are copied in list order, so a song's index here equals its adapter position minus
        // the header.
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header only when headerCount is 1.
        return position < headerCount() ? TYPE_HEADER : TYPE_SONG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header is placed inside a new FrameLayout made here, which becomes its parent.
            FrameLayout frame = new FrameLayout(parent.getContext());
            frame.addView(headerView);
            return new RecyclerView.ViewHolder(frame) {
            };
        }
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header holders have nothing to bind.
        if (!(viewHolder instanceof ItemHolder)) return;
        ItemHolder holder = (ItemHolder) viewHolder;
        Song song = getSong(position);
        // Numbering starts at 1 after the header; for example, position 1 with a header on is song
        // 1.
        int number = position - headerCount() + 1;
        holder.title.setText(numbered ? number + ". " + song.title : song.title);
        holder.artist.setText(song.artist);
        holder.reorder.setVisibility(reorderable ? View.VISIBLE : View.GONE);
        holder.albumArt.setVisibility(showArt ? View.VISIBLE : View.GONE);
        // Art is requested only when it is shown, so hidden image views start no load.
        if (showArt) {
            Glide.with(activity.getApplicationContext()).load(song).placeholder(R.drawable.ic_default_song_icon)
                    .error(R.drawable.ic_default_song_icon).dontAnimate().into(holder.albumArt);
        }
    }

    @Override
    public int getItemCount() {
        return songs.size() + headerCount();
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView artist;
        final ImageView albumArt;
        final ImageView reorder;

        ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.song_title);
            artist = (TextView) itemView.findViewById(R.id.song_artist);
            albumArt = (ImageView) itemView.findViewById(R.id.albumArt);
            reorder = (ImageView) itemView.findViewById(R.id.reorder);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Converted to a song index; a negative value means the header or NO_POSITION, and
            // both are ignored.
            int position = getAdapterPosition() - headerCount();
            if (position < 0) return;
            // The ids and the source are read now on the main thread, so later list changes do not
            // affect the queued play.
            long[] ids = getSongIds();
            long sourceId = playlist != null ? playlist.id : -1L;
            // The play source passed is NA even when a playlist is set.
            BackgroundRunner.run(() -> MusicServiceClient.playAll(activity, ids, position, sourceId,
                    PlatformUtils.PlaySource.NA, false));
        }
    }
}
