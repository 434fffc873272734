package com.luck.picture.lib.config;

import com.luck.picture.lib.h.d_2;
import com.luck.picture.lib.style.PictureSelectorStyle;

/**
 * The picker's settings, set by its caller.
 */
public class PictureSelectionConfig {
    /** Image loader; null until the caller sets one. */
    public static d_2 a;
    /** Styles; never null. */
    public static PictureSelectorStyle f = new PictureSelectorStyle();
}
