package com.galnetra.analytics.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class JobUtils {
    /**
     * Enables the job's service component, so that JobScheduler accepts and can start it.
     */
    public static void prepareComponent(Context context, ComponentName component) {
        PackageManager pm = context.getPackageManager();
        if (pm.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            pm.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
