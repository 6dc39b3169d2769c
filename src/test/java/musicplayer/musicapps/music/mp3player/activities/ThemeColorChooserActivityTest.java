/*
 * Drives the theme colour chooser. open makes RxJava's io scheduler run on the calling thread and
 * builds the activity. pick finds a theme id in the list adapter and clicks its row, and
 * storedTheme reads back the theme saved under the current key. reset restores RxJava's default
 * schedulers after each test, because the plugin hooks are global. The last test calls open again
 * partway through, which replaces the activity with a fresh one that reads the custom theme saved
 * just before.
 */
package musicplayer.musicapps.music.mp3player.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.appthemeengine.Config;
import com.yalantis.ucrop.UCropActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.adapters.ThemeColorListAdapter;
import musicplayer.musicapps.music.mp3player.model.ThemeUtils;
import musicplayer.musicapps.music.mp3player.utils.ThemeKeys;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorChooserActivityTest {

    private ThemeColorChooserActivity activity;

    @Before
    public void open() {
        // With trampoline, io work runs inline, so its results are ready once the main looper
        // drains and no background thread has to be waited for.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        activity = Robolectric.buildActivity(ThemeColorChooserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    private int storedTheme() {
        // Reads the theme through the theme engine's Config under the current key.
        return Config.theme(activity, ThemeKeys.getCurrentKey(activity));
    }

    /** Taps the list entry of the theme id; entry 0 is the picker, then the presets 1 to 7. */
    private void pick(int themeId) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_color_list);
        ThemeColorListAdapter adapter = (ThemeColorListAdapter) list.getAdapter();
        // Searches by theme id, not position; an id missing from the list runs past the end and
        // throws.
        int position = 0;
        while (adapter.getItems().get(position).first != themeId) position++;
        // Scrolling and then draining the looper makes sure the row has a view holder before it is
        // clicked.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingAThemeStoresIt() {
        pick(3);
        assertEquals(3, storedTheme());
    }

    @Test
    public void lockedPremiumThemeIsOnlyPreviewed() {
        // After 2 is stored, tapping the locked preset 5 must show the purchase panel and leave 2
        // as the stored theme.
        pick(2);
        pick(5);
        assertEquals(2, storedTheme());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.purchase_layout).getVisibility());
    }

    @Test
    public void aPrimaryColourDiscardedWithBackIsNotSavedLater() throws Exception {
        // an earlier custom background, in red
        File image = new File(activity.getFilesDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", image);
        // Saves red as the custom primary colour with the image as background, and reopening makes
        // the activity start from this saved custom theme.
        ThemeUtils.saveCustomTheme(activity, 0xFFF44336, image.getPath(), 100, 10, 0xFF424242);
        open();

        // a new picture opens the background panel; a blue primary colour is tapped, then back
        pick(-2);
        // The first activity started for a result is the image picker; answering it with the image
        // makes the chooser start a crop request, which uCrop's activity then answers.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        RecyclerView colours = (RecyclerView) activity.findViewById(R.id.primary_color_list);
        // Laying the colour list out 4000 wide binds enough rows for position 5 to have a view
        // holder.
        colours.measure(0, 0);
        colours.layout(0, 0, 4000, 200);
        colours.findViewHolderForAdapterPosition(5).itemView.performClick();
        // Back discards the panel, so the colour tapped at position 5 must not replace the saved
        // red.
        activity.onBackPressed();

        // the custom background chosen again keeps the saved colour
        pick(0);
        assertEquals(0xFFF44336, Config.customPrimaryColor(activity, ThemeKeys.getCurrentKey(activity)));
    }
}
