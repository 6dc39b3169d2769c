/*
 * Checks AdConfig's ad waterfalls under Robolectric by rendering each list as provider/type pairs
 * joined by spaces. For example, a vk_native item of type n gives "vk_native/n". The cases cover
 * the default list, reordering by the stored extends_data, a banner order passed as an argument,
 * when icon_size appears in an item's text, and an order that is not valid JSON.
 */
package com.obrobex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obrobex.baseadlib.ads.AdItem;
import com.obrobex.baseadlib.prefs.ConfigPrefs;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static String names(List<AdItem> ads) {
        StringBuilder names = new StringBuilder();
        for (AdItem ad : ads) {
            names.append(ad.getProviderName()).append('/').append(ad.getType()).append(' ');
        }
        // The trim removes the space left after the last pair.
        return names.toString().trim();
    }

    @Test
    public void waterfallFollowsTheStoredServerOrder() {
        // With no stored order the home card waterfall has six entries. Once an order is stored,
        // only the three codes that match an entry remain, in the stored order.
        assertEquals(6, AdConfig.getHomeCardAds(app, "", 0, -1).size());
        // as DownloadService stores the server's extends_data; "x" names no entry
        ConfigPrefs.setExtendsData(app, "{\"AD_HOME_CARD\": [\"vk\", \"a-n-h\", \"x\", \"s\"]}");
        assertEquals("vk_native/n admob_native/h self_native/n", names(AdConfig.getHomeCardAds(app, "", 0, -1)));
    }

    @Test
    public void youtubeBannerOrderKeepsBannerEntries() {
        assertEquals("vk_banner/n admob_native_banner/r",
                names(AdConfig.getYoutubeBannerAds(app, 0, 0, "[\"vk\", \"a-n-r\"]", 0, -1)));
    }

    @Test
    public void bannerIconSizeIsLeftOutOnlyWhenNoneIsGiven() {
        for (AdItem ad : AdConfig.getHomeBannerAds(app, 0, 0, "", 0, -1)) {
            // A last argument of -1 gives no icon size, so no item mentions it; with 0 the fan
            // items carry icon_size=0.0.
            assertFalse(ad.toString(), ad.toString().contains("icon_size"));
        }
        for (AdItem ad : AdConfig.getHomeBannerAds(app, 0, 0, "", 0, 0)) {
            if (ad.getProviderName().startsWith("fan")) {
                assertTrue(ad.toString(), ad.toString().contains("icon_size=0.0"));
            }
        }
    }

    @Test
    public void unreadableOrderLeavesDefaultWaterfall() {
        // The order lacks its closing bracket, so it cannot be read and the default four-item
        // waterfall stays.
        assertEquals("admob_interstitial/h fan_interstitial/h vk_interstitial/n admob_interstitial/r",
                names(AdConfig.getPlayingInterstitialAds(app, "[\"a-i-r\"")));
    }
}
