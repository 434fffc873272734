/*
 * Keeps a failure count per file in private preferences, keyed by file name alone, so files with
 * the same name in different folders share one count.
 */
package com.galnetra.analytics.report;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

class FailCounter {
    private final SharedPreferences prefs;

    FailCounter(Context context) {
        prefs = context.getSharedPreferences(
                "zyanalytics_fails", Context.MODE_PRIVATE);
    }

    boolean incrementFailCount(File file, int delta, int max) {
        int fails = prefs.getInt(file.getName(), 0) + delta;
        prefs.edit().putInt(file.getName(), fails).apply();
        // Returns true once the stored count reaches max, for example 9 + 1 >= 10.
        if (fails >= max) {
            return true;
        }
        return false;
    }

    void clearFailCount(File file) {
        prefs.edit().remove(file.getName()).apply();
    }
}
