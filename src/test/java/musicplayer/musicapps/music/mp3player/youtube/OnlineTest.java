/*
 * Base class for the online section's Robolectric tests. It rebinds the preferences singleton
 * before each test and releases the shared player after it. It offers helpers to build tracks,
 * fake network state, host a fragment or start the main screen, and lay out or drag lists. waitFor
 * turns asynchronous work into steps a test can wait on by idling the main looper until a
 * condition holds.
 */
package musicplayer.musicapps.music.mp3player.youtube;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.activities.MainActivity;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;
import musicplayer.musicapps.music.mp3player.youtube.model.Tracker;
import musicplayer.musicapps.music.mp3player.youtube.playback.YoutubePlayerManager;

/** What the online section's tests share: the player singleton, tracks, a host screen, waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnlineTest {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected final YoutubePlayerManager manager = YoutubePlayerManager.getInstance();

    @Before
    public void bindSettings() {
        // The settings and player singletons outlive each test's Application.
        new AppPreferences(context);
    }

    @After
    public void releasePlayer() {
        // Pending main-thread work runs before release, so none of it reaches the released player.
        shadowOf(Looper.getMainLooper()).idle();
        manager.release();
    }

    static List<Tracker> tracks(String... ids) {
        List<Tracker> list = new ArrayList<>();
        // Id "a" gives title "Title a" and artist "Artist a", which tests compare against.
        for (String id : ids) list.add(new Tracker("Title " + id, "Artist " + id, id));
        return list;
    }

    static List<String> ids(List<Tracker> list) {
        List<String> ids = new ArrayList<>();
        for (Tracker tracker : list) ids.add(tracker.getId());
        return ids;
    }

    /** The device's Wi-Fi and mobile data connections. */
    static void network(Context context, boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
        // With both connections up, mobile is reported as active; with neither, the active network
        // is null.
        shadowOf(cm).setActiveNetworkInfo(wifi || mobile ? info(mobile ? ConnectivityManager.TYPE_MOBILE
                : ConnectivityManager.TYPE_WIFI, true) : null);
    }

    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    /** Runs the main looper until the condition holds (e.g. a response from another thread). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Polls every 25 ms for up to 60 seconds and returns quietly on timeout, leaving the next
        // assertion to fail.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lays the list out at phone size, so its rows have places. */
    static void layout(RecyclerView list) {
        // The fixed 480 by 800 size gives the rows positions, so getChildAt and touch coordinates
        // work.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Drags row from by its reorder handle and drops it on row to. */
    static void drag(RecyclerView list, int from, int to) {
        layout(list);
        View handle = list.getChildAt(from).findViewById(R.id.reorder);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        View target = list.getChildAt(to);
        // The drop point is the centre of the target row, and x stays at the handle's centre
        // throughout.
        float y = target.getTop() + target.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x,
                list.getChildAt(from).getTop() + handle.getTop() + handle.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Laying out again after the drop puts the rows in their new order before the caller reads
        // them.
        layout(list);
    }

    /** A screen with the main screen's fragment container, holding the given fragment. */
    static AppCompatActivity host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // The theme is set before setup so that the views are inflated with the app's theme
        // attributes.
        activity.setTheme(R.style.AppThemeNormalLight);
        controller.setup();
        FrameLayout container = new FrameLayout(activity);
        // The container gets the main screen's id, so fragments that replace
        // R.id.fragment_container keep working here.
        container.setId(R.id.fragment_container);
        activity.setContentView(container);
        // commitNow adds the fragment synchronously, so its views exist when this returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        return activity;
    }

    /** The main screen as the launcher starts it, the storage permission granted. */
    static MainActivity main() {
        // Permissions are granted before launch, so the main screen starts without asking for
        // storage access.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
