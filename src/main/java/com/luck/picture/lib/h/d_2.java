package com.luck.picture.lib.h;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image loader that the picker's caller supplies.
 */
public interface d_2 {
    void a(Context context, String url, ImageView imageView);
}
