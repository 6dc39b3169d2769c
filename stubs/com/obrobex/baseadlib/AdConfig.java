/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib, no registry serves it): its
 * switches. With self ads on, DownloadService keeps the self-served ad lists of the config and
 * caches their images.
 */
package com.obrobex.baseadlib;

public class AdConfig {
    public static boolean selfAdsEnabled = true;
}
