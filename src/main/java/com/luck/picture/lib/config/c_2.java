package com.luck.picture.lib.config;

/**
 * Mime type checks.
 */
public class c_2 {
    /** Whether the mime type is a video's. */
    public static boolean h(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }
}
