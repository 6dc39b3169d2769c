/*
 * Stand-in for the maker's ad library (com.obrobex.baseadlib.config, no registry serves it):
 * MemoryPolicy, which tells when held ads and caches should be let go: when the system reports
 * low memory, or this process uses more than three quarters of its heap.
 */
package com.obrobex.baseadlib.config;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryPolicy {

    private static final MemoryPolicy instance = new MemoryPolicy();

    public static MemoryPolicy getInstance() {
        return instance;
    }

    public boolean shouldReleaseMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        Runtime runtime = Runtime.getRuntime();
        return info.lowMemory || (runtime.totalMemory() - runtime.freeMemory()) * 4 > runtime.maxMemory() * 3;
    }
}
