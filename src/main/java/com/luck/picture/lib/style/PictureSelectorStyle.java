/*
 * Holds one SelectMainStyle, created with this object; c() always returns that same instance.
 */
package com.luck.picture.lib.style;

/**
 * Holds the picker's styles.
 */
public class PictureSelectorStyle {
    private final SelectMainStyle mainStyle = new SelectMainStyle();

    public SelectMainStyle c() {
        return mainStyle;
    }
}
