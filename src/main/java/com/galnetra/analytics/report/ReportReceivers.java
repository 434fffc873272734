/*
 * Connects the broadcasts from ReportNotifier to handlers bound to the application context. JSON
 * and IO error broadcasts each add one to the named file's failure count, and the broadcast that
 * brings it to ten deletes the file and resets the count. Schedule broadcasts whose time has not
 * yet passed go to the ScheduleListener. Each call to registerReceivers registers a fresh set of
 * three receivers, so calling it twice makes every broadcast count twice.
 */
package com.galnetra.analytics.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnetra.analytics.util.Logger;

import java.io.File;

import org.apache.commons.io.FileUtils;

class ReportReceivers {
    private final Context appContext;
    private final FailCounter failCounter;
    private final ScheduleListener listener;

    ReportReceivers(Context context, ScheduleListener listener) {
        // Registering on the application context keeps the receivers independent of the lifetime
        // of the context passed in.
        this.appContext = context.getApplicationContext();
        this.failCounter = new FailCounter(appContext);
        this.listener = listener;
    }

    ReportReceivers registerReceivers() {
        ReportNotifier.registerJsonErrorReceiver(appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                File file = ReportNotifier.IntentExtras.getFile(intent);
                if (file == null) {
                    return;
                }
                // Example: after nine earlier errors the stored count is 9, and this call makes it
                // 10, which meets the limit of 10.
                if (failCounter.incrementFailCount(file, 1, 10)) {
                    Logger.debug("SHWReport", "[notf-json] del file " + file.getPath());
                    FileUtils.deleteQuietly(file);
                    // Resetting after the delete lets a later file with the same name start again
                    // from zero.
                    failCounter.clearFailCount(file);
                }
            }
        });

        ReportNotifier.registerIoErrorReceiver(appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                File file = ReportNotifier.IntentExtras.getFile(intent);
                if (file == null) {
                    return;
                }
                if (failCounter.incrementFailCount(file, 1, 10)) {
                    Logger.debug("SHWReport", "[notf-io] del file " + file.getPath());
                    FileUtils.deleteQuietly(file);
                    failCounter.clearFailCount(file);
                }
            }
        });

        ReportNotifier.registerScheduleReceiver(appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long nextMillis = ReportNotifier.IntentExtras.getTime(intent);
                if (nextMillis < System.currentTimeMillis()) {
                    return;
                }
                Logger.debug("SHWReport", "[notf-sch] next time " + nextMillis);
                // The listener may be null, and then the time is only logged.
                if (listener != null) {
                    listener.onScheduled(nextMillis);
                }
            }
        });
        return this;
    }

    interface ScheduleListener {
        void onScheduled(long nextTimeMillis);
    }
}
