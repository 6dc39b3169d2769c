/*
 * Checks the subscription screen against a billing manager whose purchase result the test sets.
 * open starts the screen with extra_from 2 and drains the main looper. The subscribe click then
 * decides, from the paid switch for NO_ADS, whether the preferences report an ad-free user and
 * whether the screen finishes. unpay clears both the billing switch and the preference after each
 * test so that a paid state does not leak into the next one.
 */
package musicplayer.musicapps.music.mp3player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.commons.inappbilling.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import musicplayer.musicapps.music.mp3player.R;
import musicplayer.musicapps.music.mp3player.utils.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * Product id that setPaidForTest marks as bought or not bought.
     */
    private static final String NO_ADS = "musicplayer.musicapps.music.mp3player.no_ads";

    private SubscriptionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class)
                .putExtra("extra_from", 2);
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @After
    public void unpay() {
        BillingManager.setPaidForTest(NO_ADS, false);
        // the preferences instance outlives the test's application
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setNoAdUser(false);
    }

    @Test
    public void unpaidUserKeepsAdsAndTheScreen() {
        SubscriptionActivity activity = open();
        // billing has no prices: the placeholder stays
        assertEquals(activity.getString(R.string.subscription_price, "USD $0.99"),
                ((TextView) activity.findViewById(R.id.subscription_price)).getText().toString());
        // Without a paid product, the click must leave the user with ads and the screen open.
        activity.findViewById(R.id.btn_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPreferences.getInstance(activity).isAdFreeOrVip());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void purchaseUnlocksWhatTheAppChecks() {
        // The product is marked paid before the screen opens, so the click's purchase succeeds;
        // the app must then treat the user as ad-free and close the screen.
        BillingManager.setPaidForTest(NO_ADS, true);
        SubscriptionActivity activity = open();
        activity.findViewById(R.id.btn_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getInstance(activity).isAdFreeOrVip());
        assertTrue(activity.isFinishing());
    }
}
