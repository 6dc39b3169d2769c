/*
 * Opens the multiple-select screen on album 7 and checks that selected songs reach the
 * add-to-playlist dialog and the stream of delete requests. Three songs are stored, but only One
 * and Two belong to album 7. The adapter reports three items while only two rows carry a song
 * title, and child 2 turns out to be the row of "Two".
 */
package musicplayer.musicapps.music.mp3player.activities;

import static musicplayer.musicapps.music.mp3player.Screens.idleUntil;
import static musicplayer.musicapps.music.mp3player.Screens.song;
import static musicplayer.musicapps.music.mp3player.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.events.DeleteSongs;
import musicplayer.musicapps.music.mp3player.model.Album;
import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.utils.PlayerEvents;

@RunWith(RobolectricTestRunner.class)
public class SongsMultipleSelectActivityTest {

    @Test
    public void selectedSongsOfTheAlbumGoToAPlaylistOrToDeletion() throws Exception {
        song(1, 7, "One", "Band", 1);
        song(2, 7, "Two", "Band", 2);
        song(3, 8, "Elsewhere", "Band", 1);
        PlaylistStore.createPlaylist("Mix", 0);
        // Storage permissions are granted before launch, so the screen's permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The Album passed as ArgSource decides which songs are listed; album id 7 matches One and
        // Two but not Elsewhere.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongsMultipleSelectActivity.class)
                .putExtra("ArgSource", new Album(7, "Album 7", "Band", 1, 2, 0));
        SongsMultipleSelectActivity activity = Robolectric.buildActivity(SongsMultipleSelectActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("One", "Two"), texts(list, R.id.song_title));

        // Clicking child 2 selects "Two" as the only selection, as the delete request checked
        // below confirms.
        list.getChildAt(2).performClick();
        activity.findViewById(R.id.add_to_playlist_layout).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The playlist dialog must list the stored playlist Mix as its first item.
        assertEquals("Mix", ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().get(0).toString());

        List<DeleteSongs> deletes = new ArrayList<>();
        // The subscription is made before the delete click so the request is not missed, and it is
        // disposed once one has arrived.
        io.reactivex.disposables.Disposable watch = PlayerEvents.deleteRequests.subscribe(deletes::add);
        activity.findViewById(R.id.delete_layout).performClick();
        idleUntil(() -> !deletes.isEmpty());
        watch.dispose();
        // The request must carry this activity and exactly the one selected song.
        assertSame(activity, deletes.get(0).activity);
        assertEquals("Two", deletes.get(0).songs.get(0).title);
        assertEquals(1, deletes.get(0).songs.size());
    }
}
