/*
 * Sets up what the screen tests need and waits on them. song stores a song in the app's database
 * singleton, and host attaches a fragment to a freshly set-up activity. idleUntil polls a
 * condition while running the main looper, and texts lays out a RecyclerView and reads one text
 * view per row. The helpers keep no state of their own, but the database that song writes to is
 * shared by every call in a test.
 */
package musicplayer.musicapps.music.mp3player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import musicplayer.musicapps.music.mp3player.model.Song;
import musicplayer.musicapps.music.mp3player.provider.MusicDatabase;

/**
 * What the screen tests share: songs in the app's database, a host for a fragment, and waiting
 * for the background work of a screen while the main looper runs.
 */
public final class Screens {

    /**
     * Builds a song that repeats the id as its third constructor argument, names its album "Album
     * " plus the album id and gives it the path "/music/<title>.mp3". It then saves the song with
     * saveMusics(…, true), so screens and callers can find it in the database. For example,
     * song(5, 7, "One", ...) gives album "Album 7" and path "/music/One.mp3".
     */
    public static Song song(long id, long albumId, String title, String artist, int track) {
        Song song = new Song(id, albumId, id, title, artist, "Album " + albumId, 1000, track, 1, "/music/" + title + ".mp3");
        MusicDatabase.getInstance().saveMusics(java.util.Collections.singletonList(song), true);
        return song;
    }

    /**
     * The light theme is set before setup so it applies when the views are inflated. commitNow
     * attaches the fragment under the content view synchronously, so its views exist when this
     * returns.
     */
    public static AppCompatActivity host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppThemeLight);
        controller.setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return controller.get();
    }

    /**
     * Checks done until it is true or 60 seconds have passed, sleeping 10 ms and draining the main
     * looper between checks so that work posted from background threads is delivered. Running out
     * of time does not fail here, so callers assert afterwards. The final idle always runs, which
     * is why idleUntil(() -> true) works as a single drain.
     */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the views with this id in the list's rows, in order. */
    public static List<String> texts(RecyclerView list, int id) {
        // A RecyclerView has no child rows until it is measured and laid out; the fixed 1080 by
        // 4000 box decides how many rows are bound, so rows beyond it are not returned.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(id);
            // Rows without a view of this id are skipped rather than failing the cast.
            if (view != null) texts.add(view.getText().toString());
        }
        return texts;
    }
}
