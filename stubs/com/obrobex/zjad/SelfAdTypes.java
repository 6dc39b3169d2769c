/*
 * Stand-in for the maker's ad library (com.obrobex.zjad, no registry serves it): the provider
 * names of the self-served ad kinds.
 */
package com.obrobex.zjad;

public class SelfAdTypes {
    public static final String BANNER = "self_banner";
    public static final String NATIVE = "self_native";
}
