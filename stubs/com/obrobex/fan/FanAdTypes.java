/*
 * Stand-in for the maker's ad library (com.obrobex.fan, no registry serves it): the provider
 * names of the Facebook Audience Network ad kinds.
 */
package com.obrobex.fan;

public class FanAdTypes {
    public static final String BANNER = "fan_banner";
    public static final String NATIVE_BANNER = "fan_native_banner";
    public static final String NATIVE = "fan_native";
    public static final String INTERSTITIAL = "fan_interstitial";
    public static final String REWARDED_VIDEO = "fan_rewarded_video";
}
