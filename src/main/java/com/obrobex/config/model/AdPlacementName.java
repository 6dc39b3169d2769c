package com.obrobex.config.model;

/**
 * The name of an ad placement, the key under which the server's order for it is stored.
 */
public class AdPlacementName {

    private final String name;

    public AdPlacementName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
