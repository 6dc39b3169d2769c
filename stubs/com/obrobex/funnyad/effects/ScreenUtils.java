/*
 * Stand-in for the maker's ad library (com.obrobex.funnyad.effects, no registry serves it):
 * ScreenUtils, another name of DisplayUtils, whose members it hands on.
 */
package com.obrobex.funnyad.effects;

public class ScreenUtils extends DisplayUtils {
}
