/*
 * Drives the online add-to-playlist dialog through three runs of one builder. Tracks go into an
 * existing online playlist; a name clash with different case is refused; then a new playlist is
 * created and filled. Each run waits for the next dialog by comparing it with the one shown before
 * it.
 */
package musicplayer.musicapps.music.mp3player.youtube;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import musicplayer.musicapps.music.mp3player.provider.PlaylistStore;
import musicplayer.musicapps.music.mp3player.youtube.data.YoutubeDbHelper;
import musicplayer.musicapps.music.mp3player.youtube.dialog.PlaylistDialog;

/** The add-to-playlist dialog: online tracks go into an online playlist, new or existing. */
public class AddToPlaylistTest extends OnlineTest {

    private static MaterialDialog dialogAfter(MaterialDialog previous) throws InterruptedException {
        // Waits until a dialog newer than the given one is shown; pass null for the first dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(MaterialDialog dialog, int position) {
        // The dialog's list has no child rows until it is laid out, so it is measured first.
        layout(dialog.getRecyclerView());
        dialog.getRecyclerView().getChildAt(position).performClick();
    }

    @Test
    public void tracksGoIntoANewOrAnExistingOnlinePlaylist() throws Exception {
        long rock = PlaylistStore.createPlaylist("Rock", 1);
        PlaylistStore.createPlaylist("Local", 0);
        AppCompatActivity activity = host(new Fragment());
        PlaylistDialog.PlaylistDialogBuilder builder = new PlaylistDialog.PlaylistDialogBuilder(activity)
                .setTitle("Add").setTracks(tracks("a", "b"));

        builder.build();
        MaterialDialog choose = dialogAfter(null);
        // "Local" was created with 0 rather than 1, and its absence shows that only online
        // playlists are offered after the "New playlist" entry.
        assertEquals(Arrays.asList("New playlist", "Rock"), choose.getItems());
        pick(choose, 1);
        waitFor(() -> PlaylistStore.getPlaylistTracks((int) rock).blockingFirst().size() == 2);
        assertEquals(Arrays.asList("a", "b"), ids(PlaylistStore.getPlaylistTracks((int) rock).blockingFirst()));

        builder.build();
        choose = dialogAfter(choose);
        pick(choose, 0);
        MaterialDialog name = dialogAfter(choose);
        // "ROCK" differs from "Rock" only in case, and the refusal toast shows that the name check
        // ignores case.
        name.getInputEditText().setText("ROCK");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Playlist ROCK already exists", ShadowToast.getTextOfLatestToast());

        builder.build();
        // The name dialog from the refused attempt is the latest shown, so it is what the next
        // dialog must replace.
        choose = dialogAfter(name);
        pick(choose, 0);
        name = dialogAfter(choose);
        name.getInputEditText().setText("Drive");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        // getPlaylistIdByName returns -1 until the playlist exists, so the wait checks that before
        // reading its tracks.
        waitFor(() -> PlaylistStore.getPlaylistIdByName("Drive") != -1 && ids(PlaylistStore.getPlaylistTracks(
                (int) PlaylistStore.getPlaylistIdByName("Drive")).blockingFirst()).equals(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), ids(PlaylistStore.getPlaylistTracks(
                (int) PlaylistStore.getPlaylistIdByName("Drive")).blockingFirst()));
        // Besides the ids, each track's title from tracks() is saved in the video store.
        assertEquals("the details are stored with them", "Title b", YoutubeDbHelper.getInstance().getVideoStore()
                .queryByIds(Collections.singletonList("b")).get(0).getTitle());
    }
}
