// Stand-in for App Theme Engine's ATEStatusBarCustomizer (com.afollestad:app-theme-engine fork),
// under the shortened name its callers use: not the library.
package com.afollestad.appthemeengine.a;

public interface e_2 {

    /** getStatusBarColor() */
    int x_();

    /** getLightStatusBarMode(): one of Config's LIGHT_STATUS_BAR_ modes. */
    int c();
}
