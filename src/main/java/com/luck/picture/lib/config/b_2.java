package com.luck.picture.lib.config;

import android.content.Context;
import android.util.SparseIntArray;

/**
 * Layouts that the picker's caller injects in place of the built-in ones, by key.
 */
public class b_2 {
    private static final SparseIntArray LAYOUTS = new SparseIntArray();

    /** Injects a layout resource for the key; 0 restores the built-in one. */
    public static void setLayout(int key, int layoutRes) {
        LAYOUTS.put(key, layoutRes);
    }

    /** The layout resource injected for the key, or 0. */
    public static int a(Context context, int key) {
        return LAYOUTS.get(key);
    }
}
