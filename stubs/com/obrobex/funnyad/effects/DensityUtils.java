/*
 * Stand-in for the maker's ad library (com.obrobex.funnyad.effects, no registry serves it):
 * DensityUtils, another name of DisplayUtils, whose members it hands on.
 */
package com.obrobex.funnyad.effects;

public class DensityUtils extends DisplayUtils {
}
