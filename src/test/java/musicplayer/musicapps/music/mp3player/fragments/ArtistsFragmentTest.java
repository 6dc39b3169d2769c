/*
 * Checks that the artists screen sorts names alphabetically and puts a name starting with a digit
 * after the lettered ones.
 */
package musicplayer.musicapps.music.mp3player.fragments;

import static musicplayer.musicapps.music.mp3player.Screens.host;
import static musicplayer.musicapps.music.mp3player.Screens.idleUntil;
import static musicplayer.musicapps.music.mp3player.Screens.song;
import static musicplayer.musicapps.music.mp3player.Screens.texts;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import musicplayer.musicapps.music.mp3player.R;

@RunWith(RobolectricTestRunner.class)
public class ArtistsFragmentTest {

    @Test
    public void listsTheArtistsByNameWithTheNumbersLast() throws Exception {
        song(1, 7, "One", "Nina", 1);
        song(2, 8, "Two", "9 Lives", 1);
        song(3, 9, "Three", "Abba", 1);
        RecyclerView list = (RecyclerView) host(new ArtistsFragment()).findViewById(R.id.recyclerview);
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        // "9 Lives" would come first in plain string order, so its last place shows the custom
        // ordering.
        assertEquals(Arrays.asList("Abba", "Nina", "9 Lives"), texts(list, R.id.song_title));
    }
}
