/*
 * Exercises the playlist detail screen against the real playlist store. One test adds a song
 * through the picker screen and follows the result back to the list. One removes a song while
 * another playlist changes and checks that the rows stay right. One clears the recently played
 * list from the menu.
 */
package musicplayer.musicapps.music.mp3player.fragments;

import static musicplayer.musicapps.music.mp3player.Screens.host;
import static musicplayer.musicapps.music.mp3player.Screens.idleUntil;
import static musicplayer.musicapps.music.mp3player.Screens.song;
import static musicplayer.musicapps.music.mp3player.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.SetNewPlaylistActivity;
import musicplayer.musicapps.music.mp3player.model.Playlist;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.provider.RecentPlayStore;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDetailFragmentTest {

    @Test
    public void showsThePlaylistAndAddsSongsPickedForIt() throws Exception {
        song(1, 7, "One", "Band", 1);
        song(2, 7, "Two", "Band", 2);
        // The second argument to createPlaylist is 0 here, as for the "Local" playlist that the
        // online add dialog leaves out.
        Playlist playlist = new Playlist(PlaylistStore.createPlaylist("Mix", 0), "Mix", 1);
        // Songs are added by path; the rows later show "Two", so this path matches the song
        // registered with that title.
        PlaylistStore.addToPlaylist(playlist.id, Collections.singletonList("/music/Two.mp3"));
        AppCompatActivity host = host(PlaylistDetailFragment.newInstance(playlist, false, null));
        RecyclerView list = (RecyclerView) host.findViewById(R.id.recycler_view_songs);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("Two"), texts(list, R.id.song_title));

        host.findViewById(R.id.iv_add_songs).performClick();
        // The add button starts the picker for a result, and request code 120 is what the fragment
        // expects back.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(120, request.requestCode);
        SetNewPlaylistActivity picker = Robolectric.buildActivity(SetNewPlaylistActivity.class, request.intent).setup().get();
        RecyclerView songs = (RecyclerView) picker.findViewById(R.id.list);
        idleUntil(() -> songs.getAdapter().getItemCount() == 3);
        texts(songs, R.id.song_title);
        // The song picked here ends up after the existing "Two" in the refreshed list, so picked
        // songs are appended.
        songs.getChildAt(1).performClick();
        picker.findViewById(R.id.add_to_playlist_layout).performClick();
        idleUntil(picker::isFinishing);

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, ((Playlist) result.getSerializableExtra("Extra_Playlist")).count);
        // The detail list is still the first screen's list, so this wait proves that it reloaded
        // after the picker finished.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Two", "One"), texts(list, R.id.song_title));
    }

    @Test
    public void aSongRemovedWhileAnotherListChangesLeavesTheRightRows() throws Exception {
        Playlist playlist = new Playlist(PlaylistStore.createPlaylist("Mix", 0), "Mix", 4);
        List<String> titles = Arrays.asList("One", "Two", "Three", "Four");
        // Each song is added in a separate call, in list order, so the playlist order is One, Two,
        // Three, Four.
        for (int i = 0; i < titles.size(); i++) {
            song(i + 1, 7, titles.get(i), "Band", i + 1);
            PlaylistStore.addToPlaylist(playlist.id, Collections.singletonList("/music/" + titles.get(i) + ".mp3"));
        }
        RecyclerView list = (RecyclerView) host(PlaylistDetailFragment.newInstance(playlist, false, null)).findViewById(R.id.recycler_view_songs);
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("One", "Two", "Three", "Four"), texts(list, R.id.song_title));
        // a song leaves this list, and another list gets a song before the screen has shown the change
        PlaylistStore.removeFromPlaylist("/music/Two.mp3", playlist.id);
        // The unrelated "Gym" playlist changes straight after the removal, before the screen has
        // refreshed, so the screen sees two store changes close together.
        PlaylistStore.addToPlaylist(PlaylistStore.createPlaylist("Gym", 0), Collections.singletonList("/music/One.mp3"));
        // The real-time sleep lets background loading finish; idling the main looper alone would
        // not advance that thread.
        Thread.sleep(1000);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // An extra second of main-looper time lets any late refresh land, so a wrong second update
        // would still be caught by the assertion below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("One", "Three", "Four"), texts(list, R.id.song_title));
    }

    @Test
    public void clearingRecentlyPlayedEmptiesIt() throws Exception {
        song(1, 7, "One", "Band", 1);
        // Records song 1 as played once, which is what gives the recently played list its single
        // entry.
        RecentPlayStore.getInstance().update(RuntimeEnvironment.getApplication(), 1);
        // The id -2 is used as it stands; the store resolves it to the recently played songs, as
        // the size check below shows.
        Playlist recent = new Playlist(-2, "Recently played", 1);
        PlaylistDetailFragment fragment = PlaylistDetailFragment.newInstance(recent, false, null);
        host(fragment);
        // blockingFirst takes the store's first emission synchronously, so the count reflects the
        // store directly rather than the screen.
        assertEquals(1, PlaylistStore.getPlaylistSongs(recent).blockingFirst().size());
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_auto_playlist));
        // Clearing runs asynchronously, so the test polls the store until the list is empty.
        idleUntil(() -> PlaylistStore.getPlaylistSongs(recent).blockingFirst().isEmpty());
        assertEquals(0, PlaylistStore.getPlaylistSongs(recent).blockingFirst().size());
    }
}
