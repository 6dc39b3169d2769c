/*
 * Opens the library tabs on the main screen against the local ChartServer. The genres tab lists
 * the server's genres, and a genre opens its playlist screen. The online tab opens one chart
 * directly and, through the all-charts list, another by its row.
 */
package musicplayer.musicapps.music.mp3player.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.youtube.fragment.TopChartsFragment;
import musicplayer.musicapps.music.mp3player.youtube.model.Playlist;
import musicplayer.musicapps.music.mp3player.youtube.fragment.PlaylistDetailsFragment;

/**
 * The library's online and genres tabs on the main screen, the genre grid and chart rows
 * from the chart backend, each opening its playlist.
 */
public class ChartScreensTest extends OnlineTest {

    private static Fragment current(AppCompatActivity activity) {
        // Returns whichever fragment now fills the main screen's container, so tests can check
        // what a click opened.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The main screen with the library's tab at this position chosen. */
    private static AppCompatActivity tab(int position) {
        AppCompatActivity activity = main();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position);
        // Idling lets the pager create the chosen page's fragment before the test searches its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void genresTabComesFromTheChartServerAndOpensTheGenre() throws Exception {
        try (ChartServer server = new ChartServer()) {
            AppCompatActivity activity = tab(4);
            RecyclerView grid = activity.findViewById(R.id.recycler_view);
            // The server has two genres, Pop then Rock, so row 1 is Rock.
            waitFor(() -> grid.getChildCount() == 2);
            assertEquals("Rock", ((TextView) grid.getChildAt(1).findViewById(R.id.genre_title)).getText());
            grid.getChildAt(1).performClick();
            // Clicks commit fragment transactions asynchronously, so they are run now before the
            // container is checked.
            activity.getSupportFragmentManager().executePendingTransactions();
            assertTrue(current(activity) instanceof PlaylistDetailsFragment);
            waitFor(() -> ((TextView) activity.findViewById(R.id.chart_details)).length() > 0);
            // "3 songs" comes from the length of 3 that the server gives every playlist.
            assertEquals("3 songs", ((TextView) activity.findViewById(R.id.chart_details)).getText().toString());
        }
    }

    @Test
    public void onlineTabOpensChartsAndTheAllChartsList() throws Exception {
        try (ChartServer server = new ChartServer()) {
            AppCompatActivity activity = tab(3);
            activity.findViewById(R.id.chart_uk).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            // The UK chart button opens the playlist with id 2.
            assertEquals(2, ((PlaylistDetailsFragment) current(activity)).getArguments()
                    .<Playlist>getParcelable("Extra_youtube_playlist").getId());

            activity.getSupportFragmentManager().popBackStackImmediate();
            // After popping back to the tab, idling restores its views so the next button can be
            // found.
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.all_chart_title).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            assertTrue(current(activity) instanceof TopChartsFragment);
            RecyclerView charts = activity.findViewById(R.id.recycler_view);
            // The list holds five charts, but the test also waits for more than two laid-out rows
            // so that row 2 exists to click.
            waitFor(() -> charts.getAdapter().getItemCount() == 5 && charts.getChildCount() > 2);
            // The server names tracks "Song i" by "Band", so the first chart's second track shows
            // as "2. Song 2 - Band".
            assertEquals("2. Song 2 - Band", ((TextView) charts.getChildAt(0).findViewById(R.id.chart_song_top2)).getText());
            charts.getChildAt(2).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            // The server titles each chart "Chart <id>", so the third row here opened the chart
            // with id 3.
            assertEquals("Chart 3", ((PlaylistDetailsFragment) current(activity)).getArguments()
                    .<Playlist>getParcelable("Extra_youtube_playlist").getTitle());
        }
    }
}
