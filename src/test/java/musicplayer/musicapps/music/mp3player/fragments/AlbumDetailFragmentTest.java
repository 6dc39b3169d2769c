/*
 * Checks that an album's screen lists only that album's songs and reorders them from the sort
 * menu. Rows are first numbered and sorted by the song's last argument, then reversed by the Z-A
 * choice, then sorted by title with the numbers dropped.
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
import org.robolectric.fakes.RoboMenuItem;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.model.Album;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailFragmentTest {

    @Test
    public void showsTheAlbumsSongsInTheChosenOrder() throws Exception {
        song(1, 7, "Beta", "Band", 2);
        // The expected rows pair each song's last argument with its number prefix: Alpha has 1 and
        // shows as "1. Alpha".
        song(2, 7, "Alpha", "Band", 1);
        // This song belongs to album 8, so waiting for exactly two rows also shows it was left
        // out.
        song(3, 8, "Other", "Band", 1);
        AlbumDetailFragment fragment = AlbumDetailFragment.newInstance(new Album(7, "Album 7", "Band", 1, 2, 0), false, null);
        RecyclerView list = (RecyclerView) host(fragment).findViewById(R.id.recyclerview);
        // Songs load off the main thread, so the test idles until the adapter holds both rows
        // before reading them.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("1. Alpha", "2. Beta"), texts(list, R.id.song_title));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_za));
        // The row count stays at two across a re-sort, so the wait watches the first row's text
        // instead.
        idleUntil(() -> texts(list, R.id.song_title).get(0).endsWith("Beta"));
        assertEquals(Arrays.asList("2. Beta", "1. Alpha"), texts(list, R.id.song_title));

        // in title order the rows show the titles alone
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_az));
        idleUntil(() -> texts(list, R.id.song_title).get(0).endsWith("Alpha"));
        assertEquals(Arrays.asList("Alpha", "Beta"), texts(list, R.id.song_title));
    }
}
