package musicplayer.musicapps.music.mp3player.activities;

import static musicplayer.musicapps.music.mp3player.Screens.idleUntil;
import static musicplayer.musicapps.music.mp3player.Screens.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.provider.MusicDatabase;

@RunWith(RobolectricTestRunner.class)
public class SongTagEditorActivityTest {

    private Song stored(long id) {
        return MusicDatabase.getInstance().getAllMusics().blockingFirst().stream()
                .filter(song -> song.id == id).findFirst().get();
    }

    @Test
    public void savedTagsReachTheDatabase() throws Exception {
        Song song = song(5, 7, "Old", "Band", 1);
        SongTagEditorActivity activity = Robolectric.buildActivity(SongTagEditorActivity.class,
                SongTagEditorActivity.createIntent(RuntimeEnvironment.getApplication(), song)).setup().get();
        idleUntil(() -> true);
        ((EditText) activity.findViewById(R.id.new_track_name)).setText("New");
        ((EditText) activity.findViewById(R.id.new_artist_name)).setText("Other band");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        idleUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        Song saved = stored(5);
        assertEquals("New", saved.title);
        assertEquals("Other band", saved.artist);
        // a new artist is stored, and the song points at it rather than at -1
        long artistId = MusicDatabase.getInstance().getArtistId("Other band");
        assertTrue(artistId > 0);
        assertEquals(artistId, saved.artistId);
    }
}
