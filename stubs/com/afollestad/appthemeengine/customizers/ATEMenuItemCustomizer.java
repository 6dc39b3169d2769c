// Stand-in for the App Theme Engine fork's menu item customizer (com.afollestad:app-theme-engine
// fork): not the library.
package com.afollestad.appthemeengine.customizers;

public interface ATEMenuItemCustomizer {

    /** Whether the icon of the menu item with this id is tinted. */
    boolean isMenuItemTinted(int menuItemId);

    /** The colour the icon of the menu item with this id is tinted with. */
    int getMenuItemColor(int menuItemId);
}
