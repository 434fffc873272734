package com.luck.picture.lib.style;

/**
 * Style values of the preview gallery; 0 means not set.
 */
public class SelectMainStyle {
    private int editorIcon;
    private int borderBackground;
    private int itemSize;

    /** Editor icon drawable resource. */
    public int n() {
        return editorIcon;
    }

    public void setEditorIcon(int drawableRes) {
        this.editorIcon = drawableRes;
    }

    /** Border background drawable resource. */
    public int q() {
        return borderBackground;
    }

    public void setBorderBackground(int drawableRes) {
        this.borderBackground = drawableRes;
    }

    /** Gallery item size in px. */
    public int r() {
        return itemSize;
    }

    public void setItemSize(int px) {
        this.itemSize = px;
    }
}
