// Stand-in for the App Theme Engine fork's menu item customizer (com.afollestad:app-theme-engine
// fork), under the shortened name its callers use: not the library.
package com.afollestad.appthemeengine.a;

public interface f {

    /** Whether the icon of the menu item with this id is tinted. */
    boolean a(int menuItemId);

    /** The colour the icon of the menu item with this id is tinted with. */
    int b(int menuItemId);
}
