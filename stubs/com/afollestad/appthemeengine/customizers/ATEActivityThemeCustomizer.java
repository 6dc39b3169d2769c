// Stand-in for App Theme Engine's ATEActivityThemeCustomizer (com.afollestad:app-theme-engine fork):
// not the library.
package com.afollestad.appthemeengine.customizers;

public interface ATEActivityThemeCustomizer {

    /** The style ATEActivity sets before it creates its views. */
    int getActivityTheme();
}
