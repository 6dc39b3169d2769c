package musicplayer.musicapps.music.mp3player.activities;

import static musicplayer.musicapps.music.mp3player.Screens.idleUntil;
import static musicplayer.musicapps.music.mp3player.Screens.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.Album;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.provider.MusicDatabase;

@RunWith(RobolectricTestRunner.class)
public class AlbumEditorActivityTest {

    @Test
    public void renamedAlbumTakesItsSongsAlong() throws Exception {
        song(1, 7, "One", "Band", 1);
        song(2, 7, "Two", "Band", 2);
        AlbumEditorActivity activity = Robolectric.buildActivity(AlbumEditorActivity.class,
                AlbumEditorActivity.newIntent(RuntimeEnvironment.getApplication(), new Album(7, "Album 7", "Band", 1, 2, 0)))
                .setup().get();
        idleUntil(() -> true);
        ((EditText) activity.findViewById(R.id.album_edit_text)).setText("Renamed");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        idleUntil(activity::isFinishing);

        java.util.List<Song> songs = MusicDatabase.getInstance().getAllMusics().blockingFirst();
        assertEquals(2, songs.size());
        for (Song song : songs) {
            assertEquals("Renamed", song.album);
            assertNotEquals(7, song.albumId);
        }
    }
}
