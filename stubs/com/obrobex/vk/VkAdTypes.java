/*
 * Stand-in for the maker's ad library (com.obrobex.vk, no registry serves it): the provider
 * names of the VK ad kinds.
 */
package com.obrobex.vk;

public class VkAdTypes {
    public static final String BANNER = "vk_banner";
    public static final String NATIVE = "vk_native";
    public static final String INTERSTITIAL = "vk_interstitial";
    public static final String REWARDED_VIDEO = "vk_rewarded_video";
}
