/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib.utils, no registry serves it):
 * StorageUtils, the free space (MB) where a path lives; a path not created yet is measured at
 * its nearest existing parent.
 */
package com.obrobex.baseadlib.utils;

import java.io.File;

public class StorageUtils {

    private static final StorageUtils instance = new StorageUtils();

    public static StorageUtils getInstance() {
        return instance;
    }

    public float getFreeSpace(String path) {
        File file = new File(path).getAbsoluteFile();
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace() / (1024f * 1024f);
    }
}
