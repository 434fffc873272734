package com.luck.picture.lib.entity;

import android.text.TextUtils;

/**
 * One media item of the picker. Items are compared by identity (no equals()).
 */
public class LocalMedia {
    private long id;
    private String path;
    private String mimeType;
    private String editedPath;
    private boolean checked;
    private boolean masked;

    public LocalMedia(long id, String path, String mimeType) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
    }

    public long m() {
        return id;
    }

    public String r() {
        return path;
    }

    public String n() {
        return mimeType;
    }

    /** The edited copy's path, or null. */
    public String g() {
        return editedPath;
    }

    public void setEditedPath(String editedPath) {
        this.editedPath = editedPath;
    }

    /** Whether the item was edited. */
    public boolean I() {
        return !TextUtils.isEmpty(editedPath);
    }

    /** Marks this item as the one shown. */
    public void P(boolean checked) {
        this.checked = checked;
    }

    public boolean B() {
        return checked;
    }

    /** Masks an item that was taken out of a multiple selection. */
    public void i0(boolean masked) {
        this.masked = masked;
    }

    public boolean J() {
        return masked;
    }
}
