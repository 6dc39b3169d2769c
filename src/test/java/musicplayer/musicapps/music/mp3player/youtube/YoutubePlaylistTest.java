/*
 * Covers online playlists stored through PlaylistStore. A saved playlist's detail screen lists,
 * reorders, plays a row and shuffles all, and played videos appear as the recently played online
 * list, newest first. Tracks are put into the video store before they are added to a playlist, so
 * the rows can show their titles. Store reads and screen loads are asynchronous, so each step is
 * awaited with waitFor before its assert.
 */
package musicplayer.musicapps.music.mp3player.youtube;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.Screens;
import musicplayer.musicapps.music.mp3player.fragments.PlaylistFragment;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.youtube.data.YoutubeDbHelper;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

/** A saved online playlist: its tracks with their details, reorder, play a row, shuffle all. */
public class YoutubePlaylistTest extends OnlineTest {

    /**
     * blockingFirst waits for the first emission of the track stream. The cast narrows the long id
     * from createPlaylist.
     */
    private static List<String> stored(long playlistId) {
        return ids(PlaylistStore.getPlaylistTracks((int) playlistId).blockingFirst());
    }

    @Test
    public void savedPlaylistReordersPlaysAndShuffles() throws Exception {
        long id = PlaylistStore.createPlaylist("Road", 1);
        // The video rows are stored first so the playlist entries can show their titles.
        YoutubeDbHelper.getInstance().getVideoStore().insertAll(tracks("a", "b", "c"));
        PlaylistStore.addToPlaylist(id, Arrays.asList("a", "b", "c"));
        AppCompatActivity activity = host(new Fragment());
        YoutubeHelper.showYoutubePlaylistDetails(activity, new Playlist((int) id, "Road"));
        // Executing the pending transactions makes the detail fragment's views findable at once.
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Title b", ((TextView) list.getChildAt(1).findViewById(R.id.tracker_title)).getText());

        // Dragging row 0 to 2 turns a, b, c into b, c, a, and the new order must reach the store.
        drag(list, 0, 2);
        waitFor(() -> stored(id).equals(Arrays.asList("b", "c", "a")));
        assertEquals(Arrays.asList("b", "c", "a"), stored(id));

        // After the drag, row 1 is "c". Tapping it plays from there and starts the player screen
        // by its action.
        list.getChildAt(1).performClick();
        assertEquals("c", manager.getCurrentVideo().getId());
        assertEquals("musicplayer.musicapps.music.mp3player.youtube_player",
                shadowOf(activity).getNextStartedActivity().getAction());

        // The player type is set to 0 first, so the shuffle must switch it to 1.
        AppPreferences.getInstance(activity).setPlayerType(0);
        ((LinearLayout) activity.findViewById(R.id.header_layout)).getChildAt(0).performClick();
        // The shuffled order is random, so only the set of ids is compared.
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), new HashSet<>(ids(manager.getPlaylistItems())));
        assertEquals("shuffle all hands over to the online player", 1, AppPreferences.getInstance(activity).getPlayerType());
    }

    @Test
    public void playedVideosAreTheRecentlyPlayedOnlineListNewestFirst() throws Exception {
        AppCompatActivity activity = host(new PlaylistFragment());
        RecyclerView playlists = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0);
        network(context, true, false);
        manager.playList(tracks("a", "b"), 0);
        waitFor(manager::isPlaying);
        // Playing "a" and then "b" records both as played.
        manager.playNext();
        String twoSongs = activity.getResources().getQuantityString(R.plurals.Nsongs, 2, 2);
        // The recently played row shows two songs once both plays are saved.
        waitFor(() -> Screens.texts(playlists, R.id.album_artist).contains(twoSongs));
        // The recently played online list is the fourth row of the playlist list.
        assertEquals(activity.getString(R.string.recently_played_online), Screens.texts(playlists, R.id.album_title).get(3));
        assertEquals(twoSongs, Screens.texts(playlists, R.id.album_artist).get(3));

        playlists.getChildAt(3).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 2);
        // Newest first: "b", played last, heads the list.
        assertEquals(Arrays.asList("Title b", "Title a"), Screens.texts(list, R.id.tracker_title));
    }
}
