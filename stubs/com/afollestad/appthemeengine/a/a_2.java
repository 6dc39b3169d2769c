// Stand-in for App Theme Engine's ATEActivityThemeCustomizer (com.afollestad:app-theme-engine fork),
// under the shortened name its callers use: not the library.
package com.afollestad.appthemeengine.a;

public interface a_2 {

    /** getActivityTheme(): the style ATEActivity sets before it creates its views. */
    int b();
}
