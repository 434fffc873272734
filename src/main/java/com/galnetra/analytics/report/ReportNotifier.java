/*
 * Defines three broadcast actions and their payloads. An IO error and a JSON error each carry a
 * file's absolute path in the "file" extra, and a schedule suggestion carries a time in
 * milliseconds in the "time" extra. Each action has a send helper and a register helper that go
 * through BroadcastUtils, so senders and receivers share one action string. IntentExtras reads the
 * payloads back on the receiving side.
 */
package com.galnetra.analytics.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galnetra.analytics.util.BroadcastUtils;
import com.galnetra.analytics.util.Logger;

import java.io.File;
import java.util.Date;

public class ReportNotifier {
    public static void sendIoError(Context context, File file) {
        Intent intent = new Intent("com.zhiyun.analytics.report.NOTIF_IO_ERR")
                .putExtra("file", file.getAbsolutePath());
        BroadcastUtils.send(context, intent);
    }

    public static void sendJsonError(Context context, File file) {
        Intent intent = new Intent("com.zhiyun.analytics.report.NOTIF_JSON_ERR")
                .putExtra("file", file.getAbsolutePath());
        BroadcastUtils.send(context, intent);
    }

    public static void registerIoErrorReceiver(Context c, BroadcastReceiver rcvr) {
        BroadcastUtils.register(c, rcvr,
                new IntentFilter("com.zhiyun.analytics.report.NOTIF_IO_ERR"));
    }

    public static void registerJsonErrorReceiver(Context c, BroadcastReceiver rcvr) {
        BroadcastUtils.register(c, rcvr,
                new IntentFilter("com.zhiyun.analytics.report.NOTIF_JSON_ERR"));
    }

    public static void registerScheduleReceiver(Context c, BroadcastReceiver rcvr) {
        BroadcastUtils.register(c, rcvr,
                new IntentFilter("com.zhiyun.analytics.report.NOTIF_SCHEDULE"));
    }

    public static void sendSchedule(Context context, long nextTimeMillis) {
        // The Date is built only for the log line; the broadcast carries the raw millisecond
        // value.
        Logger.debug("SHWReport", "suggest next schedule: " + new Date(nextTimeMillis));
        Intent intent = new Intent("com.zhiyun.analytics.report.NOTIF_SCHEDULE")
                .putExtra("time", nextTimeMillis);
        BroadcastUtils.send(context, intent);
    }

    public static class IntentExtras {
        public static File getFile(Intent intent) {
            // Returns null when the intent has no "file" extra, so receivers must check for null.
            String path = intent.getStringExtra("file");
            if (path != null) {
                return new File(path);
            }
            return null;
        }

        public static long getTime(Intent intent) {
            // A missing "time" extra yields the current time as of this call.
            return intent.getLongExtra("time", System.currentTimeMillis());
        }
    }
}
