/*
 * Binds Artist rows into the shared item_song layout. The artist slot shows the song count and a
 * spare title view serves as a letter heading. Glide loads each image through an ArtistImage,
 * which gives the artist's name and the Last.fm artist info call for the loader to fetch. setItems
 * and setSortedByName only change state, so the caller has to notify the RecyclerView. A tap opens
 * the artist's detail fragment through MainActivity.showFragment.
 */
package musicplayer.musicapps.music.mp3player.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.MainActivity;
import musicplayer.musicapps.music.mp3player.fragments.ArtistDetailFragment;
import musicplayer.musicapps.music.mp3player.glide.fetcher.remote.ArtistSource;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.LastfmClient;
import musicplayer.musicapps.music.mp3player.http.lastfmapi.models.ArtistInfo;
import musicplayer.musicapps.music.mp3player.model.Artist;
import musicplayer.musicapps.music.mp3player.utils.PlatformUtils;
import musicplayer.musicapps.music.mp3player.widgets.indexScroller.IndexHelper;

/**
 * The artists of the library, with their Last.fm image; a tap opens the artist's screen. While
 * sorted by name, a row starting a new letter shows that letter before the name.
 */
public class ArtistsAdapter extends RecyclerView.Adapter<ArtistsAdapter.ItemHolder> {

    private final Activity activity;
    private List<Artist> items;
    private boolean sortedByName;

    public ArtistsAdapter(Activity activity, List<Artist> items) {
        this.activity = activity;
        this.items = items;
    }

    public List<Artist> getItems() {
        return items;
    }

    public void setItems(List<Artist> items) {
        this.items = items;
    }

    public void setSortedByName(boolean sortedByName) {
        this.sortedByName = sortedByName;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Artist artist = items.get(position);
        holder.name.setText(artist.name);
        String section = sectionOf(position);
        // The heading shows only in name order, and only on the first row of each section: always
        // on row 0, otherwise when its section differs from the row above. For example, if
        // sectionOf gives A, A, B, only rows 0 and 2 show it. setText runs for hidden rows too, so
        // a recycled view never keeps another row's letter.
        holder.section.setVisibility(sortedByName && (position == 0 || !section.equals(sectionOf(position - 1))) ? View.VISIBLE : View.GONE);
        holder.section.setText(section);
        // The count goes through a plural resource, so one song and several songs read
        // differently.
        holder.details.setText(PlatformUtils.getQuantityLabel(activity, R.plurals.Nsongs, artist.songCount));
        // A new ArtistImage is made on each bind, and the application context keeps the load off
        // the activity's lifecycle.
        Glide.with(activity.getApplicationContext()).load(new ArtistImage(activity, artist.name))
                .placeholder(R.drawable.ic_default_song_icon).error(R.drawable.ic_default_song_icon)
                .dontAnimate().into(holder.image);
    }

    /**
     * Both rows compared for the heading go through this same IndexHelper call on the artist name.
     */
    private String sectionOf(int position) {
        return IndexHelper.sectionOf(items.get(position).name);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An artist's image as the image loader asks for it: the artist info call gives the URL.
     */
    static class ArtistImage implements ArtistSource {
        /**
         * Holds only the context and the name; nothing is fetched until the loader calls
         * getArtistInfo.
         */
        private final Context context;
        private final String name;

        ArtistImage(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        @Override
        public String getArtistName() {
            return name;
        }

        @Override
        public retrofit2.Call<ArtistInfo> getArtistInfo() {
            // Each call builds a new retrofit Call, and a retrofit Call can be executed only once.
            return LastfmClient.getInstance(context).getArtistInfo(name);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name;
        final TextView details;
        final TextView section;
        final ImageView image;

        ItemHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.song_title);
            details = (TextView) itemView.findViewById(R.id.song_artist);
            section = (TextView) itemView.findViewById(R.id.tv_title);
            image = (ImageView) itemView.findViewById(R.id.albumArt);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // The cast means the adapter has to be given a FragmentActivity; any other Activity
            // throws ClassCastException on tap.
            MainActivity.showFragment(((FragmentActivity) activity).getSupportFragmentManager(),
                    ArtistDetailFragment.newInstance(items.get(position), false, null), true);
        }
    }
}
