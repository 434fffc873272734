package com.luck.picture.lib.o;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.core.content.ContextCompat;

/**
 * Style helpers.
 */
public class q {
    /** A filter that tints with the colour resource. */
    public static ColorFilter g(Context context, int colorRes) {
        return new PorterDuffColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_ATOP);
    }

    /** Whether a resource id is set. */
    public static boolean c(int resId) {
        return resId != 0;
    }

    /** Whether a size is usable. */
    public static boolean b(int size) {
        return size > 0;
    }
}
