/*
 * Checks that the song tag editor writes its edits to the app database. Each test stores a song
 * with Screens.song and opens the editor on it, then edits fields or the cover. It triggers the
 * save menu item and waits with idleUntil until the activity finishes, then reads the song back by
 * id through stored. The cover tests go through the real pick-and-crop flow by feeding activity
 * results to the editor, with uCrop's own activity producing the crop result.
 */
package musicplayer.musicapps.music.mp3player.activities;

import static musicplayer.musicapps.music.mp3player.Screens.idleUntil;
import static musicplayer.musicapps.music.mp3player.Screens.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.provider.MusicDatabase;

@RunWith(RobolectricTestRunner.class)
public class SongTagEditorActivityTest {

    /**
     * Scans the first emission of all stored songs for this id; when the song is missing, get()
     * fails the test with NoSuchElementException.
     */
    private Song stored(long id) {
        return MusicDatabase.getInstance().getAllMusics().blockingFirst().stream()
                .filter(song -> song.id == id).findFirst().get();
    }

    @Test
    public void savedTagsReachTheDatabase() throws Exception {
        Song song = song(5, 7, "Old", "Band", 1);
        SongTagEditorActivity activity = Robolectric.buildActivity(SongTagEditorActivity.class,
                SongTagEditorActivity.createIntent(RuntimeEnvironment.getApplication(), song)).setup().get();
        // Drains the main looper once so the editor's initial loading is delivered before its
        // fields are edited.
        idleUntil(() -> true);
        ((EditText) activity.findViewById(R.id.new_track_name)).setText("New");
        ((EditText) activity.findViewById(R.id.new_artist_name)).setText("Other band");
        // Saving is driven through onOptionsItemSelected with a fake menu item, and idleUntil
        // waits until the save finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        Song saved = stored(5);
        assertEquals("New", saved.title);
        assertEquals("Other band", saved.artist);
        // a new artist is stored, and the song points at it rather than at -1
        long artistId = MusicDatabase.getInstance().getArtistId("Other band");
        // getArtistId looks the artist up by name, and a positive id shows that the row was
        // created.
        assertTrue(artistId > 0);
        assertEquals(artistId, saved.artistId);
    }

    @Test
    public void leavingWhileTheSaveRunsStillClosesTheEditor() throws Exception {
        ActivityController<SongTagEditorActivity> controller = Robolectric.buildActivity(SongTagEditorActivity.class,
                SongTagEditorActivity.createIntent(RuntimeEnvironment.getApplication(), song(5, 7, "Old", "Band", 1))).setup();
        idleUntil(() -> true);
        ((EditText) controller.get().findViewById(R.id.new_track_name)).setText("New");
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // Pausing right after the save starts stands for the user leaving; the save must still
        // finish the editor and store the title.
        controller.pause();
        idleUntil(controller.get()::isFinishing);
        assertTrue(controller.get().isFinishing());
        assertEquals("New", stored(5).title);
    }

    /** Taps the cover, picks the image and crops it, or cancels the crop. */
    private void pickCover(Activity editor, File image, boolean crop) {
        // Clicking the art starts the image picker for a result, and the picked file returns as
        // the data Uri, after which the editor starts a crop request.
        editor.findViewById(R.id.album_art).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent cropRequest = shadowOf(editor).getNextStartedActivityForResult().intent;
        if (!crop) {
            // A cancelled crop returns no data, and the editor's cover must stay as it was.
            shadowOf(editor).receiveResult(cropRequest, Activity.RESULT_CANCELED, null);
            return;
        }
        // uCrop's activity, built from the crop request, does the real crop and sets its result,
        // which is passed back to the editor unchanged.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        shadowOf(editor).receiveResult(cropRequest, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Opens the editor for song, picks the image (cropped or not), sets the title and saves. It
     * returns once the editor is finishing or idleUntil's 60 seconds run out, so callers check
     * isFinishing.
     */
    private SongTagEditorActivity save(Song song, File image, boolean crop, String title) throws Exception {
        SongTagEditorActivity editor = Robolectric.buildActivity(SongTagEditorActivity.class,
                SongTagEditorActivity.createIntent(RuntimeEnvironment.getApplication(), song)).setup().get();
        idleUntil(() -> true);
        pickCover(editor, image, crop);
        ((EditText) editor.findViewById(R.id.new_track_name)).setText(title);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        idleUntil(editor::isFinishing);
        return editor;
    }

    @Test
    public void aCancelledCropKeepsTheCoverSavedBefore() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        // A 40 by 40 RGB image written with ImageIO serves as the picked file.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", image);
        // The first save crops the image, so stored(5).coverUrl must point at a non-empty file.
        save(song(5, 7, "Old", "Band", 1), image, true, "Old");
        String cover = stored(5).coverUrl;
        assertTrue(new File(cover).length() > 0);

        // stored(5) is passed so the editor starts from the song with the saved cover; this save
        // cancels the crop but changes the title, and the cover path and its file must both be
        // kept.
        assertTrue(save(stored(5), image, false, "New").isFinishing());
        assertEquals("New", stored(5).title);
        assertEquals(cover, stored(5).coverUrl);
        assertTrue(new File(cover).length() > 0);
    }
}
