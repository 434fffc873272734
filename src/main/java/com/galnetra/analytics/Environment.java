package com.galnetra.analytics;

import android.app.ActivityManager;

public class Environment {
    /**
     * Asks the system each time whether this app's process is in the foreground.
     */
    public static boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
