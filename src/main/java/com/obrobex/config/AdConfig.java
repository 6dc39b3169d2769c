/*
 * Builds, for each ad slot, an ordered list of AdItem candidates from several ad providers. Each
 * candidate carries a provider type, a tag of "h", "r" or "n", and an AdUnitConfig whose bundle
 * holds unit ids and layout hints. Each public getter creates the id holders for its slot. Most
 * getters then hand them to a private builder for one format: banner, native card, interstitial or
 * reward. The YouTube banner builds its list inline. Every list ends in an AdListFilter call,
 * which reorders and prunes it using either the caller's order string or the one ServerData holds
 * under the slot's name.
 */
package com.obrobex.config;

import android.content.Context;
import android.text.TextUtils;

import com.obrobex.admob.AdmobAdTypes;
import com.obrobex.baseadlib.ads.AdItem;
import com.obrobex.baseadlib.ads.AdUnitConfig;
import com.obrobex.baseadlib.data.ServerData;
import com.obrobex.config.model.AdPlacementName;
import com.obrobex.config.model.FallbackAdIds;
import com.obrobex.config.model.FanBannerId;
import com.obrobex.config.model.FanInterstitialId;
import com.obrobex.config.model.FanNativeId;
import com.obrobex.config.model.FanRewardId;
import com.obrobex.config.model.PlayingAdIds;
import com.obrobex.config.model.PrimaryAdIds;
import com.obrobex.config.model.RewardAdIds;
import com.obrobex.config.model.VkInterstitialId;
import com.obrobex.config.model.VkNativeId;
import com.obrobex.config.model.VkRewardId;
import com.obrobex.fan.FanAdTypes;
import com.obrobex.vk.VkAdTypes;
import com.obrobex.zjad.SelfAdTypes;

import java.util.ArrayList;

public class AdConfig {

    //按服务器类型返回AdMob发布商ID
    public static String getAppId(Context mContext) {
        // The id returned depends on the integer server type read from ServerData. Any value other
        // than 0, 1 or 2 falls through to the default branch.
        switch (ServerData.getServerType(mContext)) {
            case 0:


                return "YOUR_ADMOB_PUBLISHER_ID";
            case 1:


                return "YOUR_ADMOB_PUBLISHER_ID";
            case 2:

                return "YOUR_ADMOB_PUBLISHER_ID";
            default:

                return "YOUR_ADMOB_PUBLISHER_ID";
        }
    }

    //首页banner广告
    public static ArrayList<AdItem> getHomeBannerAds(
            Context context, int layoutID, int rootLayoutID,
            String placement, int adChoicesPosition, float iconSize) {

        // This name is the key that buildBannerAds uses to read the stored banner order from
        // ServerData when the caller passes no order string.
        AdPlacementName placementName = new AdPlacementName("AD_HOME_BANNER");
        PrimaryAdIds primaryAdIds = new PrimaryAdIds("YOUR_ADMOB_BANNER_UNIT_ID", "YOUR_ADMOB_BANNER_UNIT_ID", "YOUR_ADMOB_BANNER_UNIT_ID");
        FallbackAdIds fallbackAdIds = new FallbackAdIds("YOUR_ADMOB_BANNER_UNIT_ID", "YOUR_ADMOB_BANNER_UNIT_ID", "YOUR_ADMOB_BANNER_UNIT_ID");
        FanBannerId fanBannerId = new FanBannerId("YOUR_FAN_BANNER_PLACEMENT_ID");
        VkNativeId vkNativeId = new VkNativeId("YOUR_VK_HOME_BANNER_SLOT_ID");
        FanBannerId fanRewardId = new FanBannerId("YOUR_FAN_BANNER_PLACEMENT_ID");
        PrimaryAdIds rewardPrimaryAdIds = new PrimaryAdIds("YOUR_ADMOB_BANNER_UNIT_ID", "YOUR_ADMOB_BANNER_UNIT_ID", "YOUR_ADMOB_BANNER_UNIT_ID");

        // A non-zero rootLayoutID is applied only to the two FanAdTypes items. The other items
        // take layoutID.
        return buildBannerAds(
                context, layoutID, rootLayoutID, placement, adChoicesPosition, placementName, iconSize,
                primaryAdIds, fallbackAdIds, fanBannerId, vkNativeId, fanRewardId, rewardPrimaryAdIds
        );
    }


    //首页广告
    public static ArrayList<AdItem> getHomeCardAds(Context context, String placement, int adChoicesPosition, float iconSize) {
        // AD_HOME_CARD is the ServerData key for this slot's stored native order.
        AdPlacementName placementName = new AdPlacementName("AD_HOME_CARD");
        PrimaryAdIds primaryAdIds = new PrimaryAdIds("YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID");
        FanNativeId fanNativeId = new FanNativeId("YOUR_FAN_PLACEMENT_ID");
        VkNativeId vkNativeId = new VkNativeId("YOUR_VK_HOME_CARD_SLOT_ID");
        FanNativeId fanRewardId = new FanNativeId("YOUR_FAN_PLACEMENT_ID");
        PrimaryAdIds rewardPrimaryAdIds = new PrimaryAdIds("YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID");

        // The layout id is passed as 0, so buildCardAds puts no layout_id key on any item in this
        // list.
        return buildCardAds(
                context, 0, placement, adChoicesPosition, placementName, iconSize,
                primaryAdIds, fanNativeId, vkNativeId, fanRewardId, rewardPrimaryAdIds
        );
    }

    //playing卡片广告
    public static ArrayList<AdItem> getPlayingCardAds(Context context, int layoutID, String placement, int adChoicesPosition, float iconSize) {
        // Unlike the home card, the caller's layoutID reaches every item's bundle here, unless it
        // is 0.
        AdPlacementName placementName = new AdPlacementName("AD_PLAYING_CARD");
        PrimaryAdIds primaryAdIds = new PrimaryAdIds("YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID");
        FanNativeId fanNativeId = new FanNativeId("YOUR_FAN_PLACEMENT_ID");
        VkNativeId vkNativeId = new VkNativeId("YOUR_VK_PLAYING_CARD_SLOT_ID");
        FanNativeId fanRewardId = new FanNativeId("YOUR_FAN_PLACEMENT_ID");
        PrimaryAdIds rewardPrimaryAdIds = new PrimaryAdIds("YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID");

        return buildCardAds(
                context, layoutID, placement, adChoicesPosition, placementName, iconSize,
                primaryAdIds, fanNativeId, vkNativeId, fanRewardId, rewardPrimaryAdIds
        );
    }

    //首页专辑卡片广告
    public static ArrayList<AdItem> getHomeAlbumCardAds(Context context, int layoutID, String placement, int adChoicesPosition, float iconSize) {
        // The AD_HOME_ALBUM_CARD key keeps this slot's stored order separate from the other card
        // slots, even though the code path is the same.
        AdPlacementName placementName = new AdPlacementName("AD_HOME_ALBUM_CARD");
        PrimaryAdIds primaryAdIds = new PrimaryAdIds("YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID");
        FanNativeId fanNativeId = new FanNativeId("YOUR_FAN_PLACEMENT_ID");
        VkNativeId vkNativeId = new VkNativeId("YOUR_VK_HOME_ALBUM_CARD_SLOT_ID");
        FanNativeId fanRewardId = new FanNativeId("YOUR_FAN_PLACEMENT_ID");
        PrimaryAdIds rewardPrimaryAdIds = new PrimaryAdIds("YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID");

        return buildCardAds(
                context, layoutID, placement, adChoicesPosition, placementName, iconSize,
                primaryAdIds, fanNativeId, vkNativeId, fanRewardId, rewardPrimaryAdIds
        );
    }



    //playing插屏
    public static ArrayList<AdItem> getPlayingInterstitialAds(Context context, String placement) {
        // AD_PLAYING_I is also the name that buildInterstitialAds checks before it adds the extra
        // adx_id bundle entry.
        AdPlacementName placementName = new AdPlacementName("AD_PLAYING_I");
        PlayingAdIds primaryAdIds = new PlayingAdIds("YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID");
        FanInterstitialId fanInterstitialId = new FanInterstitialId("YOUR_FAN_PLACEMENT_ID");
        VkInterstitialId vkInterstitialId = new VkInterstitialId("YOUR_VK_PLAYING_INTERSTITIAL_SLOT_ID");
        PlayingAdIds rewardPlayingAdIds = new PlayingAdIds("YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID");

        // The result holds only the candidates that the interstitial order keeps. It is unchanged
        // when no order is found.
        return buildInterstitialAds(
                context, placement, placementName,
                primaryAdIds, fanInterstitialId, vkInterstitialId, rewardPlayingAdIds
        );
    }

    //解锁皮肤激励视频
    public static ArrayList<AdItem> getUnlockSkinRewardAds(Context context, String placement) {
        // R_V_UNLOCK_SKIN is the ServerData key passed to getRewardOrder when placement is empty.
        AdPlacementName placementName = new AdPlacementName("R_V_UNLOCK_SKIN");
        RewardAdIds primaryAdIds = new RewardAdIds("YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID");
        FanRewardId fanRewardId = new FanRewardId("YOUR_FAN_PLACEMENT_ID");
        VkRewardId vkRewardId = new VkRewardId("YOUR_VK_UNLOCK_SKIN_SLOT_ID");
        RewardAdIds rewardPrimaryAdIds = new RewardAdIds("YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID", "YOUR_ADMOB_AD_UNIT_ID");

        return buildRewardAds(
                context, placement, placementName,
                primaryAdIds, fanRewardId, vkRewardId, rewardPrimaryAdIds
        );
    }


    //youtube banner广告
    public static ArrayList<AdItem> getYoutubeBannerAds(Context context, int layoutID,
                                                       int rootLayoutId, String placement, int adChoicesPosition, float iconSize) {
        // Unlike buildBannerAds, this method always writes layout_id and root_layout_id into the
        // bundles, even when they are 0. Only icon_size is conditional.
        ArrayList<AdItem> listAds = new ArrayList<>();
        //默认广告
        String admobId = "YOUR_ADMOB_AD_UNIT_ID";
        //adx横幅
        AdUnitConfig adxConfig = new AdUnitConfig(admobId);
        adxConfig.getBundle().putInt("ad_choices_position", adChoicesPosition);
        adxConfig.getBundle().putInt("layout_id", layoutID);
        adxConfig.getBundle().putInt("root_layout_id", rootLayoutId);
        adxConfig.getBundle().putString("hk_id", admobId);
        adxConfig.getBundle().putString("sg_id", admobId);
        // Items are appended in a fixed sequence. That sequence is the order callers receive when
        // no order string applies, and findAd returns the first match in it.
        listAds.add(new AdItem(AdmobAdTypes.NATIVE_BANNER, "h", adxConfig));

        //fb横幅
        AdUnitConfig fbBannerConfig = new AdUnitConfig("YOUR_FAN_PLACEMENT_ID");
        fbBannerConfig.getBundle().putInt("layout_id", layoutID);
        fbBannerConfig.getBundle().putInt("root_layout_id", rootLayoutId);
        // An iconSize of -1 means "not given", so no icon_size key is stored and the receiver
        // keeps its own default.
        if (iconSize != -1) {
            fbBannerConfig.getBundle().putFloat("icon_size", iconSize);
        }
        listAds.add(new AdItem(FanAdTypes.NATIVE_BANNER, "h", fbBannerConfig));

        //vk横幅
        AdUnitConfig vkBannerIds = new AdUnitConfig("YOUR_VK_YOUTUBE_BANNER_SLOT_ID");
        vkBannerIds.getBundle().putInt("layout_id", layoutID);
        vkBannerIds.getBundle().putInt("root_layout_id", rootLayoutId);
        listAds.add(new AdItem(VkAdTypes.BANNER, "n", vkBannerIds));

        //adx横幅(r)
        AdUnitConfig adxRewardConfig = new AdUnitConfig(admobId);
        adxRewardConfig.getBundle().putInt("ad_choices_position", adChoicesPosition);
        adxRewardConfig.getBundle().putInt("layout_id", layoutID);
        adxRewardConfig.getBundle().putInt("root_layout_id", rootLayoutId);
        adxRewardConfig.getBundle().putString("hk_id", admobId);
        adxRewardConfig.getBundle().putString("sg_id", admobId);
        // This second item reuses the same unit id but is tagged "r". That lets the order keys
        // "a-n-h" and "a-n-r" select the two items separately.
        listAds.add(new AdItem(AdmobAdTypes.NATIVE_BANNER, "r", adxRewardConfig));

        //s类型广告
        AdUnitConfig zjAdConfig = new AdUnitConfig("");
        zjAdConfig.getBundle().putInt("layout_id", layoutID);
        zjAdConfig.getBundle().putInt("root_layout_id", rootLayoutId);
        listAds.add(new AdItem(SelfAdTypes.BANNER, "n", zjAdConfig));

        //服务器没有配置
        if (TextUtils.isEmpty(placement)) {
            // The stored order is looked up under the fixed key AD_YOUTUBE_BANNER and read with
            // the banner filter.
            return AdListFilter.filterBannerAds(ServerData.getNativeOrder(context, "AD_YOUTUBE_BANNER"), listAds);
        } else {
            // A non-empty placement is treated directly as the JSON order string and replaces the
            // server lookup entirely.
            return AdListFilter.filterBannerAds(placement, listAds);
        }
    }

    /**
     * Shared by banner slots. It appends seven candidates in a fixed sequence: admob native "h",
     * admob banner "h", fan native "h", vk "n", fan native "r", admob native "r", and self "n".
     * The list is then filtered by the banner order. layoutID and rootLayoutId use 0 to mean
     * "absent".
     */
    private static ArrayList<AdItem> buildBannerAds(Context context, int layoutID,
                                                 int rootLayoutId, String placement, int adChoicesPosition,
                                                 AdPlacementName placementName, float iconSize,
                                                 PrimaryAdIds primaryAdIds, FallbackAdIds fallbackAdIds,
                                                 FanBannerId fanBannerId, VkNativeId vkNativeId,
                                                 FanBannerId fanRewardId, PrimaryAdIds rewardPrimaryAdIds) {

        // A new list is created on each call, so the in-place clear done by AdListFilter never
        // affects another slot's list.
        ArrayList<AdItem> listAds = new ArrayList<>();

        //adx原生横幅
        AdUnitConfig adxConfig = new AdUnitConfig(primaryAdIds.getDefaultId());
        // A layoutID of 0 leaves out the layout_id key, so the receiver does not get a zero
        // resource id.
        if (layoutID != 0) {
            adxConfig.getBundle().putInt("layout_id", layoutID);
        }
        adxConfig.getBundle().putInt("ad_choices_position", adChoicesPosition);
        adxConfig.getBundle().putString("hk_id", primaryAdIds.getHkId());
        adxConfig.getBundle().putString("sg_id", primaryAdIds.getSgId());
        listAds.add(new AdItem(AdmobAdTypes.NATIVE_BANNER, "h", adxConfig));

        //adx横幅
        AdUnitConfig backupAdxBannerConfig = new AdUnitConfig(fallbackAdIds.getDefaultId());
        // The fallback ids feed a plain AdmobAdTypes.BANNER item. It is the only non-native AdMob
        // item in this list, and the order key "a-b-h" selects it.
        backupAdxBannerConfig.getBundle().putString("hk_id", fallbackAdIds.getHkId());
        backupAdxBannerConfig.getBundle().putString("sg_id", fallbackAdIds.getSgId());
        listAds.add(new AdItem(AdmobAdTypes.BANNER, "h", backupAdxBannerConfig));

        //fb横幅
        AdUnitConfig fbBannerConfig = new AdUnitConfig(fanBannerId.getId());
        // The FanAdTypes items prefer rootLayoutId over layoutID for their single layout_id key.
        // For example, rootLayoutId 7 and layoutID 5 store 7, while rootLayoutId 0 and layoutID 5
        // store 5.
        if (rootLayoutId != 0) {
            fbBannerConfig.getBundle().putInt("layout_id", rootLayoutId);
        } else if (layoutID != 0) {
            fbBannerConfig.getBundle().putInt("layout_id", layoutID);
        }
        // The same -1 sentinel as elsewhere: icon_size is written only for a real size.
        if (iconSize != -1) {
            fbBannerConfig.getBundle().putFloat("icon_size", iconSize);
        }
        listAds.add(new AdItem(FanAdTypes.NATIVE_BANNER, "h", fbBannerConfig));

        //vk横幅
        AdUnitConfig vkBannerIds = new AdUnitConfig(vkNativeId.getId());
        if (layoutID != 0) {
            vkBannerIds.getBundle().putInt("layout_id", layoutID);
        }
        // The "n" tag lets findAd return this item for any non-empty requested tag when the
        // provider name matches.
        listAds.add(new AdItem(VkAdTypes.BANNER, "n", vkBannerIds));

        //fb横幅(r)
        AdUnitConfig fbRewardConfig = new AdUnitConfig(fanRewardId.getId());
        // Same layout choice as the first fan item: root layout first, then layoutID, else no key.
        if (rootLayoutId != 0) {
            fbRewardConfig.getBundle().putInt("layout_id", rootLayoutId);
        } else if (layoutID != 0) {
            fbRewardConfig.getBundle().putInt("layout_id", layoutID);
        }
        if (iconSize != -1) {
            fbRewardConfig.getBundle().putFloat("icon_size", iconSize);
        }
        // Because this item is tagged "r", the order key "f-n-r" selects it and "f-n-h" selects
        // the earlier fan item.
        listAds.add(new AdItem(FanAdTypes.NATIVE_BANNER, "r", fbRewardConfig));

        //adx原生横幅(r)
        AdUnitConfig adxRewardConfig = new AdUnitConfig(rewardPrimaryAdIds.getDefaultId());
        if (layoutID != 0) {
            adxRewardConfig.getBundle().putInt("layout_id", layoutID);
        }
        adxRewardConfig.getBundle().putInt("ad_choices_position", adChoicesPosition);
        adxRewardConfig.getBundle().putString("hk_id", rewardPrimaryAdIds.getHkId());
        adxRewardConfig.getBundle().putString("sg_id", rewardPrimaryAdIds.getSgId());
        // This mirrors the first native item but takes its ids from rewardPrimaryAdIds.
        listAds.add(new AdItem(AdmobAdTypes.NATIVE_BANNER, "r", adxRewardConfig));

        //s类型广告
        AdUnitConfig zjAdConfig = new AdUnitConfig("");
        if (layoutID != 0) {
            zjAdConfig.getBundle().putInt("layout_id", layoutID);
        }
        // The self-provider candidate gets only an optional layout_id. It has no unit-id-related
        // bundle entries.
        listAds.add(new AdItem(SelfAdTypes.BANNER, "n", zjAdConfig));

        //服务器没有配置
        if (TextUtils.isEmpty(placement)) {
            // With no caller order, the order is read via getBannerOrder under the slot's name. If
            // that is also empty, filterBannerAds returns the list as built.
            return AdListFilter.filterBannerAds(ServerData.getBannerOrder(context, placementName.getName()), listAds);
        } else {
            return AdListFilter.filterBannerAds(placement, listAds);
        }
    }

    /**
     * Shared by native card slots. Its sequence is the same as buildBannerAds, but it uses NATIVE
     * types, has no fallback AdMob banner, and sets no root layout. The FanAdTypes items are added
     * only when their ids are non-empty.
     */
    private static ArrayList<AdItem> buildCardAds(Context context, int layoutID,
                                               String placement, int adChoicesPosition, AdPlacementName placementName,
                                               float iconSize, PrimaryAdIds primaryAdIds, FanNativeId fanNativeId,
                                               VkNativeId vkNativeId, FanNativeId fanRewardId, PrimaryAdIds rewardPrimaryAdIds) {

        ArrayList<AdItem> listAds = new ArrayList<>();
        //adx卡片
        AdUnitConfig adxConfig = new AdUnitConfig(primaryAdIds.getDefaultId());
        if (layoutID != 0) {
            adxConfig.getBundle().putInt("layout_id", layoutID);
        }
        // ad_choices_position is always written, whatever its value, and only for the AdmobAdTypes
        // items.
        adxConfig.getBundle().putInt("ad_choices_position", adChoicesPosition);
        adxConfig.getBundle().putString("hk_id", primaryAdIds.getHkId());
        adxConfig.getBundle().putString("sg_id", primaryAdIds.getSgId());
        listAds.add(new AdItem(AdmobAdTypes.NATIVE, "h", adxConfig));

        // An empty Fan id leaves out the item entirely. A later "f-n-h" key then finds nothing and
        // is skipped by the filter.
        if (!TextUtils.isEmpty(fanNativeId.getId())) {
            //fb卡片
            AdUnitConfig fbConfig = new AdUnitConfig(fanNativeId.getId());
            if (layoutID != 0) {
                fbConfig.getBundle().putInt("layout_id", layoutID);
            }
            if (iconSize != -1) {
                fbConfig.getBundle().putFloat("icon_size", iconSize);
            }
            listAds.add(new AdItem(FanAdTypes.NATIVE, "h", fbConfig));
        }

        //vk卡片
        AdUnitConfig vkConfig = new AdUnitConfig(vkNativeId.getId());
        if (layoutID != 0) {
            vkConfig.getBundle().putInt("layout_id", layoutID);
        }
        // The vk item is added even when its id is empty. No emptiness check guards it as the fan
        // items are guarded.
        listAds.add(new AdItem(VkAdTypes.NATIVE, "n", vkConfig));


        // Checked separately from the first fan id, so either fan item can be present without the
        // other.
        if (!TextUtils.isEmpty(fanRewardId.getId())) {
            //fb卡片(r)
            AdUnitConfig fbRewardConfig = new AdUnitConfig(fanRewardId.getId());
            if (layoutID != 0) {
                fbRewardConfig.getBundle().putInt("layout_id", layoutID);
            }
            if (iconSize != -1) {
                fbRewardConfig.getBundle().putFloat("icon_size", iconSize);
            }
            listAds.add(new AdItem(FanAdTypes.NATIVE, "r", fbRewardConfig));
        }

        //adx卡片(r)
        AdUnitConfig adxRewardConfig = new AdUnitConfig(rewardPrimaryAdIds.getDefaultId());
        if (layoutID != 0) {
            adxRewardConfig.getBundle().putInt("layout_id", layoutID);
        }
        adxRewardConfig.getBundle().putInt("ad_choices_position", adChoicesPosition);
        adxRewardConfig.getBundle().putString("hk_id", rewardPrimaryAdIds.getHkId());
        adxRewardConfig.getBundle().putString("sg_id", rewardPrimaryAdIds.getSgId());
        listAds.add(new AdItem(AdmobAdTypes.NATIVE, "r", adxRewardConfig));

        //s类型广告
        AdUnitConfig freeAdConfig = new AdUnitConfig("");
        if (layoutID != 0) {
            freeAdConfig.getBundle().putInt("layout_id", layoutID);
        }
        // Last in the built order, so with no order string the self item comes after every
        // provider item.
        listAds.add(new AdItem(SelfAdTypes.NATIVE, "n", freeAdConfig));
        //服务器没有配置
        if (TextUtils.isEmpty(placement)) {
            // Native slots read their stored order via getNativeOrder, keyed by the slot name.
            return AdListFilter.filterNativeAds(ServerData.getNativeOrder(context, placementName.getName()), listAds);
        } else {
            return AdListFilter.filterNativeAds(placement, listAds);
        }
    }

    /**
     * Builds four interstitial candidates: admob "h", fan "h", vk "n" and admob "r". It then
     * filters them by the interstitial order. The fan and vk items have empty bundles.
     */
    private static ArrayList<AdItem> buildInterstitialAds(Context context, String placement,
                                                       AdPlacementName placementName, PlayingAdIds primaryAdIds, FanInterstitialId fanInterstitialId,
                                                       VkInterstitialId vkInterstitialId, PlayingAdIds rewardPlayingAdIds) {
        ArrayList<AdItem> listAds = new ArrayList<>();

        //adx插屏
        AdUnitConfig adxInterstitialConfig = new AdUnitConfig(primaryAdIds.getDefaultId());
        adxInterstitialConfig.getBundle().putString("hk_id", primaryAdIds.getHkId());
        adxInterstitialConfig.getBundle().putString("sg_id", primaryAdIds.getSgId());
        // The extra adx_id entry is added only for the slot named AD_PLAYING_I. Any other name
        // gets just hk_id and sg_id.
        if (placementName.getName().equals("AD_PLAYING_I")) {
            adxInterstitialConfig.getBundle().putString("adx_id", "YOUR_ADX_AD_UNIT_ID");
        }
        listAds.add(new AdItem(AdmobAdTypes.INTERSTITIAL, "h", adxInterstitialConfig));

        //fb插屏
        listAds.add(new AdItem(FanAdTypes.INTERSTITIAL, "h", new AdUnitConfig(fanInterstitialId.getId())));
        //vk插屏
        listAds.add(new AdItem(VkAdTypes.INTERSTITIAL, "n", new AdUnitConfig(vkInterstitialId.getId())));

        //adx插屏(r)
        AdUnitConfig adxConfig = new AdUnitConfig(rewardPlayingAdIds.getDefaultId());
        adxConfig.getBundle().putString("hk_id", rewardPlayingAdIds.getHkId());
        adxConfig.getBundle().putString("sg_id", rewardPlayingAdIds.getSgId());
        // No FanAdTypes item is tagged "r" here, so an "f-i-r" order key matches nothing and is
        // skipped.
        listAds.add(new AdItem(AdmobAdTypes.INTERSTITIAL, "r", adxConfig));

        if (TextUtils.isEmpty(placement)) {
            // Interstitial orders come from getInterstitialOrder under the slot's name when the
            // caller passes none.
            return AdListFilter.filterInterstitialAds(ServerData.getInterstitialOrder(context, placementName.getName()), listAds);
        } else {
            return AdListFilter.filterInterstitialAds(placement, listAds);
        }
    }

    /**
     * Builds four rewarded-video candidates: admob "h", fan "h", vk "n" and admob "r". Only the
     * AdmobAdTypes items carry hk_id and sg_id.
     */
    private static ArrayList<AdItem> buildRewardAds(Context context, String placement, AdPlacementName placementName,
                                                 RewardAdIds primaryAdIds, FanRewardId fanRewardId,
                                                 VkRewardId vkRewardId, RewardAdIds rewardPrimaryAdIds) {
        ArrayList<AdItem> listAds = new ArrayList<>();
        //adx奖励
        AdUnitConfig adxConfig = new AdUnitConfig(primaryAdIds.getDefaultId());
        adxConfig.getBundle().putString("hk_id", primaryAdIds.getHkId());
        adxConfig.getBundle().putString("sg_id", primaryAdIds.getSgId());
        // The "h" AdmobAdTypes item uses primaryAdIds. The "r" item added below uses
        // rewardPrimaryAdIds, and the "a-v-h" and "a-v-r" keys pick between them.
        listAds.add(new AdItem(AdmobAdTypes.REWARDED_VIDEO, "h", adxConfig));

        //fb奖励
        AdUnitConfig fbRewardIds = new AdUnitConfig(fanRewardId.getId());
        listAds.add(new AdItem(FanAdTypes.REWARDED_VIDEO, "h", fbRewardIds));
        //vk奖励
        AdUnitConfig vkRewardIds = new AdUnitConfig(vkRewardId.getId());
        listAds.add(new AdItem(VkAdTypes.REWARDED_VIDEO, "n", vkRewardIds));
        //adx奖励
        AdUnitConfig adxRewardConfig = new AdUnitConfig(rewardPrimaryAdIds.getDefaultId());
        adxRewardConfig.getBundle().putString("hk_id", rewardPrimaryAdIds.getHkId());
        adxRewardConfig.getBundle().putString("sg_id", rewardPrimaryAdIds.getSgId());
        listAds.add(new AdItem(AdmobAdTypes.REWARDED_VIDEO, "r", adxRewardConfig));
        // Empty or null placement falls back to getRewardOrder. When that also yields nothing, the
        // four items are returned as built.
        if (TextUtils.isEmpty(placement)) {
            return AdListFilter.filterRewardAds(ServerData.getRewardOrder(context, placementName.getName()), listAds);
        } else {
            return AdListFilter.filterRewardAds(placement, listAds);
        }
    }
}
