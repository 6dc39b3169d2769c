/*
 * Checks three YoutubeHelper behaviours through Robolectric's shadows: the question asked before
 * using mobile data while the "wifi_only" preference is on, the power-saving tip dialog raised by
 * screen-off and unlock broadcasts, and starting and stopping FloatPlayerService through the
 * "power_saving_mode" preference. Each test drives the shared manager and context from OnlineTest.
 * It idles the main looper after each action so posted work has run before the asserts. The tests
 * read and write the default SharedPreferences directly, so they depend on the exact preference
 * keys YoutubeHelper uses.
 */
package musicplayer.musicapps.music.mp3player.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import musicplayer.musicapps.music.mp3player.R;

import musicplayer.musicapps.music.mp3player.youtube.service.FloatPlayerService;
import musicplayer.musicapps.music.mp3player.youtube.utils.YoutubeHelper;

/** Mobile-data consent while Wi-Fi only is set; the power-saving background player. */
public class YoutubeHelperTest extends OnlineTest {

    @Test
    public void mobileDataAsksOnceWhenWifiOnlyAndNothingRunsOffline() {
        AppCompatActivity activity = host(new Fragment());
        AtomicInteger runs = new AtomicInteger();
        // commit() writes the flag synchronously, before runWithMobileDataConsent reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("wifi_only", true).commit();

        // In this network state no dialog is shown, and the action does not run.
        network(activity, false, false);
        YoutubeHelper.runWithMobileDataConsent(activity, runs::incrementAndGet);
        assertNull(ShadowDialog.getLatestDialog());

        network(activity, false, true);
        YoutubeHelper.runWithMobileDataConsent(activity, runs::incrementAndGet);
        // The count is still 0 after both calls: the first ran nothing, and the second waits for
        // an answer in the dialog.
        assertEquals(0, runs.get());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button's effect is posted, so the looper is idled before the runs are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs.get());
        // Agreeing also turns "wifi_only" off. The default of true passed to getBoolean means a
        // missing key would fail this assert too.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("wifi_only", true));

        // With "wifi_only" now off, the action runs at once and takes runs from 1 to 2 without
        // showing a dialog.
        YoutubeHelper.runWithMobileDataConsent(activity, runs::incrementAndGet);
        assertEquals("no second question", 2, runs.get());
    }

    @Test
    public void aPowerSavingTipShownOverAnEarlierOneClosesWithItsButton() {
        // A track is playing so the screen-off and unlock broadcasts have playback to act on.
        manager.playList(tracks("a"), 0);
        // Two lock and unlock rounds put the latest tip over an earlier one, and the close button
        // of that top dialog must dismiss it.
        for (int unlock = 0; unlock < 2; unlock++) {
            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            shadowOf(Looper.getMainLooper()).idle();
        }
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.dialog_close).performClick();
        assertFalse(tip.isShowing());
    }

    @Test
    public void powerSavingSettingRunsTheBackgroundPlayerService() {
        manager.playList(tracks("a"), 0);
        host(new Fragment());
        YoutubeHelper.resumeBackgroundPlayback(context);
        // With the preference unset, resumeBackgroundPlayback starts no service, so
        // getNextStartedService returns null.
        assertNull("off by default", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("power_saving_mode", true).commit();
        YoutubeHelper.resumeBackgroundPlayback(context);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The started intent carries the power-saving start action.
        assertEquals("musicplayer.musicapps.music.mp3player.power_saving_start", start.getAction());
        // Robolectric only records started services, so the service is built from the captured
        // intent and started with start id 1.
        ServiceController<FloatPlayerService> service = Robolectric.buildService(FloatPlayerService.class, start)
                .create().startCommand(0, 1);
        // The shared player view must have a parent and be attached to a window once the service
        // has handled the start.
        assertTrue("the player view plays in the floating window",
                manager.getPlayerView(context).getParent() != null && manager.getPlayerView(context).isAttachedToWindow());

        // The stop request is also a started-service intent. It is delivered to the same service
        // as start id 2, after which the service must have stopped itself.
        YoutubeHelper.stopBackgroundPlayback(context);
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
