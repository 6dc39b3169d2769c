/*
 * Stand-in for the maker's ad library (com.obrobex.admob, no registry serves it): the provider
 * names of the AdMob ad kinds, as AdConfig tags its waterfall entries with them.
 */
package com.obrobex.admob;

public class AdmobAdTypes {
    public static final String BANNER = "admob_banner";
    public static final String NATIVE_BANNER = "admob_native_banner";
    public static final String NATIVE = "admob_native";
    public static final String INTERSTITIAL = "admob_interstitial";
    public static final String REWARDED_VIDEO = "admob_rewarded_video";
}
