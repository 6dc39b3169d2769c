/*
 * Reorders and prunes a candidate list of AdItem using an order string shaped as a JSON array of
 * short keys. Each filter method maps each key to a provider type and tag and fetches that item
 * with findAd. It then replaces the list's contents with the matches in key order. The four
 * methods differ only in which keys they know. A null or empty order, or a parse failure, leaves
 * the list as it was.
 */
package com.obrobex.config;

import android.text.TextUtils;

import com.obrobex.admob.AdmobAdTypes;
import com.obrobex.baseadlib.ads.AdItem;
import com.obrobex.fan.FanAdTypes;
import com.obrobex.vk.VkAdTypes;
import com.obrobex.zjad.SelfAdTypes;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 1. 服务器下发的广告类型   {"a-b-h", "a-b-r", "a-n-h", "a-n-r", "f-b-h", "f-b-r", "f-n-h", "f-n-r", vk, s}
 * 2. sdk添加的广告类型     {"a-b-h", "a-b-r", "a-n-h", "a-n-r", "f-b-h", "f-b-r", "f-n-h", "f-n-r", vk, s}
 * 这里根据服务器下发更新广告列表
 */
public class AdListFilter {

    /**
     * Recognises ten banner keys. For example, the order ["vk","a-n-h"] applied to a
     * buildBannerAds list yields [vk BANNER "n", admob NATIVE_BANNER "h"]. Every other candidate
     * is dropped.
     */
    public static ArrayList<AdItem> filterBannerAds(String serverAdStrOrder, ArrayList<AdItem> listAds) {
        // Null or "" means no server order, so the list is returned untouched.
        if (serverAdStrOrder != null && !serverAdStrOrder.equals("")) {
            try {
                //{"a-b-h","a-b-r","a-n-h","a-n-r","f-b-h","f-b-r","f-n-h","f-n-r","vk","s"}
                JSONArray serverAdOrders = new JSONArray(serverAdStrOrder);

                ArrayList<AdItem> newOrdersAds = new ArrayList<>();
                // Keys are processed in array order, and that order becomes the result order. A
                // repeated key adds the same AdItem twice.
                for (int i = 0; i < serverAdOrders.length(); i++) {
                    String serverOrderName = serverAdOrders.getString(i);
                    AdItem sameNameAd = null;
                    // An unrecognised key leaves sameNameAd null and contributes nothing.
                    if (serverOrderName.equals("a-b-h")) {
                        sameNameAd = findAd(AdmobAdTypes.BANNER, "h", listAds);
                    } else if (serverOrderName.equals("a-b-r")) {
                        sameNameAd = findAd(AdmobAdTypes.BANNER, "r", listAds);
                    } else if (serverOrderName.equals("a-n-h")) {
                        sameNameAd = findAd(AdmobAdTypes.NATIVE_BANNER, "h", listAds);
                    } else if (serverOrderName.equals("a-n-r")) {
                        sameNameAd = findAd(AdmobAdTypes.NATIVE_BANNER, "r", listAds);
                    } else if (serverOrderName.equals("f-b-h")) {
                        sameNameAd = findAd(FanAdTypes.BANNER, "h", listAds);
                    } else if (serverOrderName.equals("f-b-r")) {
                        sameNameAd = findAd(FanAdTypes.BANNER, "r", listAds);
                    } else if (serverOrderName.equals("f-n-h")) {
                        sameNameAd = findAd(FanAdTypes.NATIVE_BANNER, "h", listAds);
                    } else if (serverOrderName.equals("f-n-r")) {
                        sameNameAd = findAd(FanAdTypes.NATIVE_BANNER, "r", listAds);
                    } else if (serverOrderName.equals("vk")) {
                        sameNameAd = findAd(VkAdTypes.BANNER, "n", listAds);
                    } else if (serverOrderName.equals("s")) {
                        sameNameAd = findAd(SelfAdTypes.BANNER, "n", listAds);
                    }

                    // A key whose item is absent from the list is skipped. So is a key that
                    // matches no branch.
                    if (sameNameAd != null) {
                        newOrdersAds.add(sameNameAd);
                    }
                }

                // Replacement happens only after the whole array is read. An exception thrown
                // during the loop therefore leaves the original list intact. A valid empty array
                // "[]" empties it.
                listAds.clear();
                listAds.addAll(newOrdersAds);

            } catch (Exception e) {
                // Any JSON or lookup error is swallowed here, and the caller gets the unfiltered
                // list.
                e.printStackTrace();
            }

            // The same list object the caller passed is returned, now modified in place.
            return listAds;
        }
        return listAds;
    }

    /**
     * Native variant, with six keys: the admob and fan "h"/"r" pairs plus "vk" and "s". It follows
     * the same in-place, error-tolerant flow as filterBannerAds.
     */
    public static ArrayList<AdItem> filterNativeAds(String serverAdStrOrder, ArrayList<AdItem> listAds) {
        if (serverAdStrOrder != null && !serverAdStrOrder.equals("")) {
            try {
                //{"a-n-h","a-n-r","f-n-h","f-n-r","vk","s"}
                JSONArray serverAdOrders = new JSONArray(serverAdStrOrder);

                ArrayList<AdItem> newOrdersAds = new ArrayList<>();
                for (int i = 0; i < serverAdOrders.length(); i++) {
                    String serverOrderName = serverAdOrders.getString(i);
                    AdItem sameNameAd = null;
                    // The "a-n-*" keys map to AdmobAdTypes.NATIVE here, not NATIVE_BANNER as in
                    // the banner filter.
                    if (serverOrderName.equals("a-n-h")) {
                        sameNameAd = findAd(AdmobAdTypes.NATIVE, "h", listAds);
                    } else if (serverOrderName.equals("a-n-r")) {
                        sameNameAd = findAd(AdmobAdTypes.NATIVE, "r", listAds);
                    } else if (serverOrderName.equals("f-n-h")) {
                        sameNameAd = findAd(FanAdTypes.NATIVE, "h", listAds);
                    } else if (serverOrderName.equals("f-n-r")) {
                        sameNameAd = findAd(FanAdTypes.NATIVE, "r", listAds);
                    } else if (serverOrderName.equals("vk")) {
                        sameNameAd = findAd(VkAdTypes.NATIVE, "n", listAds);
                    } else if (serverOrderName.equals("s")) {
                        sameNameAd = findAd(SelfAdTypes.NATIVE, "n", listAds);
                    }

                    if (sameNameAd != null) {
                        newOrdersAds.add(sameNameAd);
                    }
                }

                listAds.clear();
                listAds.addAll(newOrdersAds);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return listAds;
        }
        return listAds;
    }

    /**
     * Interstitial variant, with five keys and no "s" key. Any self-provider item in the list is
     * therefore dropped whenever an order applies.
     */
    public static ArrayList<AdItem> filterInterstitialAds(String serverAdStrOrder, ArrayList<AdItem> listAds) {
        if (serverAdStrOrder != null && !serverAdStrOrder.equals("")) {
            try {
                //{"a-i-h","a-i-r","f-i-h","f-i-r","vk"}
                JSONArray serverAdOrders = new JSONArray(serverAdStrOrder);

                ArrayList<AdItem> newOrdersAds = new ArrayList<>();
                for (int i = 0; i < serverAdOrders.length(); i++) {
                    String serverOrderName = serverAdOrders.getString(i);
                    AdItem sameNameAd = null;
                    // The letter "i" in these keys selects the INTERSTITIAL types. Otherwise the
                    // key shape matches the other filters.
                    if (serverOrderName.equals("a-i-h")) {
                        sameNameAd = findAd(AdmobAdTypes.INTERSTITIAL, "h", listAds);
                    } else if (serverOrderName.equals("a-i-r")) {
                        sameNameAd = findAd(AdmobAdTypes.INTERSTITIAL, "r", listAds);
                    } else if (serverOrderName.equals("f-i-h")) {
                        sameNameAd = findAd(FanAdTypes.INTERSTITIAL, "h", listAds);
                    } else if (serverOrderName.equals("f-i-r")) {
                        sameNameAd = findAd(FanAdTypes.INTERSTITIAL, "r", listAds);
                    } else if (serverOrderName.equals("vk")) {
                        sameNameAd = findAd(VkAdTypes.INTERSTITIAL, "n", listAds);
                    }

                    if (sameNameAd != null) {
                        newOrdersAds.add(sameNameAd);
                    }
                }

                listAds.clear();
                listAds.addAll(newOrdersAds);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return listAds;
        }
        return listAds;
    }

    /**
     * Rewarded-video variant, with five keys: the admob and fan "v" keys for "h" and "r", plus
     * "vk".
     */
    public static ArrayList<AdItem> filterRewardAds(String serverAdStrOrder, ArrayList<AdItem> listAds) {
        if (serverAdStrOrder != null && !serverAdStrOrder.equals("")) {
            try {
                //{"a-v-h","a-v-r","f-v-h","f-v-r","vk"}
                JSONArray serverAdOrders = new JSONArray(serverAdStrOrder);

                ArrayList<AdItem> newOrdersAds = new ArrayList<>();
                for (int i = 0; i < serverAdOrders.length(); i++) {
                    String serverOrderName = serverAdOrders.getString(i);
                    AdItem sameNameAd = null;
                    // The letter "v" in these keys selects the REWARDED_VIDEO types.
                    if (serverOrderName.equals("a-v-h")) {
                        sameNameAd = findAd(AdmobAdTypes.REWARDED_VIDEO, "h", listAds);
                    } else if (serverOrderName.equals("a-v-r")) {
                        sameNameAd = findAd(AdmobAdTypes.REWARDED_VIDEO, "r", listAds);
                    } else if (serverOrderName.equals("f-v-h")) {
                        sameNameAd = findAd(FanAdTypes.REWARDED_VIDEO, "h", listAds);
                    } else if (serverOrderName.equals("f-v-r")) {
                        sameNameAd = findAd(FanAdTypes.REWARDED_VIDEO, "r", listAds);
                    } else if (serverOrderName.equals("vk")) {
                        sameNameAd = findAd(VkAdTypes.REWARDED_VIDEO, "n", listAds);
                    }

                    if (sameNameAd != null) {
                        newOrdersAds.add(sameNameAd);
                    }
                }

                listAds.clear();
                listAds.addAll(newOrdersAds);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return listAds;
        }
        return listAds;
    }

    /**
     * Returns the first AdItem in list order whose provider name equals providerName and whose tag
     * fits. Both tags empty counts as a fit. So do two non-empty tags that are equal, or an item
     * tagged "n" with any non-empty requested tag. It returns null when nothing fits.
     */
    public static AdItem findAd(String providerName, String adType, ArrayList<AdItem> listAds) {
        // A linear scan, so when two items share a provider and tag, the earlier one always wins.
        for (AdItem adConfig : listAds) {
            if (adConfig.getProviderName().equals(providerName)) {
                // An empty requested tag matches only an item whose own tag is also empty. It
                // never matches "n".
                if (TextUtils.isEmpty(adType) && TextUtils.isEmpty(adConfig.getType())) {
                    return adConfig;
                } else if (!TextUtils.isEmpty(adType) && !TextUtils.isEmpty(adConfig.getType()) && (adType.equals(adConfig.getType()) || "n".equals(adConfig.getType()))) {
                    return adConfig;
                }
            }
        }
        // Null signals no match. Every filter method checks for it before adding to the new list.
        return null;
    }
}
