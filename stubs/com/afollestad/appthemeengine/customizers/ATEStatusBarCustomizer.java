// Stand-in for App Theme Engine's ATEStatusBarCustomizer (com.afollestad:app-theme-engine fork):
// not the library.
package com.afollestad.appthemeengine.customizers;

public interface ATEStatusBarCustomizer {

    int getStatusBarColor();

    /** One of Config's LIGHT_STATUS_BAR_ modes. */
    int getLightStatusBarMode();
}
