/*
 * Drives report uploads in three ways: a periodic background job, a self-reposting foreground
 * loop, and on-demand or emergency reports. The background job goes through a strategy picked
 * once, JobScheduler on Android 5.0 and later or a repeating alarm before that. Schedule
 * broadcasts handled by ReportReceivers either restart the foreground loop at once, when
 * Environment reports the foreground, or reschedule the job from the broadcast time. The
 * foreground loop and emergency reports share one lazily created handler thread, and a request
 * counter throttles non-forced requests.
 */
package com.galnetra.analytics.report;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.galnetra.analytics.Environment;
import com.galnetra.analytics.ReportConfig;
import com.galnetra.analytics.report.upload.Reporter;
import com.galnetra.analytics.util.JobUtils;
import com.galnetra.analytics.util.Logger;
import com.galnetra.analytics.util.Provider;

import java.util.concurrent.atomic.AtomicInteger;

public class ReportScheduler {
    /**
     * Volatile so the double-checked creation in ensureStrategy hands a fully built strategy to
     * other threads.
     */
    private volatile ScheduleStrategy strategy;

    /**
     * Requests counted since the last triggered report; it is set back to 0 each time a report is
     * started.
     */
    private AtomicInteger requestCount = new AtomicInteger(0);
    private final Provider<ReportConfig> configProvider;

    /**
     * Created by whichever of reportEmergencyWithFallback or startForegroundReporting runs first,
     * so emergency tasks and the foreground loop run in turn on that one thread.
     */
    private volatile Handler handler;
    Runnable foregroundRunnable;

    public ReportScheduler(final Context context, Provider<ReportConfig> configProvider) {

        this.configProvider = configProvider;

        foregroundRunnable = new Runnable() {
            @Override
            public void run() {
                final Reporter reporter = new Reporter(context);
                reporter.report(false);
                // Reposting after each report reads the interval from config on every cycle, so a
                // changed interval takes effect on the next run; the loop stops only through
                // removeCallbacks.
                handler.postDelayed(this, ReportScheduler.this.configProvider.get().getForegroundInterval());
                Logger.debug("SHWReport", "report in forground");
            }
        };

        // 开启广播接收器
        new ReportReceivers(context, new ReportReceivers.ScheduleListener() {
            @Override
            public void onScheduled(long nextTimeMillis) {
                // Schedule broadcasts reach onScheduleTick through this listener; each new
                // scheduler registers its own set of receivers.
                onScheduleTick(context, nextTimeMillis);
            }
        }).registerReceivers();
    }

    private void ensureStrategy() {
        if (strategy == null) {
            synchronized (this) {
                if (strategy == null) {
                    // JobScheduler is absent below Lollipop, so alarms are used there instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        strategy = new JobSchedulerStrategy();
                    } else {
                        strategy = new AlarmStrategy();
                    }
                }
            }
        }
    }

    private void onScheduleTick(Context context, long nextTimeMillis) {
        if (Environment.isForeground()) {
            // A delay of 0 replaces any pending foreground run with one that starts immediately.
            startForegroundReporting(0);
        } else {
            // nextTimeMillis becomes the start time, and the configured report interval becomes
            // the period.
            scheduleJob(context, nextTimeMillis, configProvider.get().getReportInterval());
        }
    }

    public void cancelForeground() {
        // There is nothing to remove before the handler exists; only pending foreground runs are
        // removed, never queued emergency tasks.
        if (handler != null) {
            handler.removeCallbacks(foregroundRunnable);
        }
    }

    PendingIntent createPendingIntent(Context context) {
        Intent i = new Intent(context, ReportIntentService.class);
        // Request code 0 and FLAG_UPDATE_CURRENT give an equal PendingIntent on every call, so a
        // new alarm replaces the previous one instead of adding another.
        return PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * <p>发送紧急数据到服务器。</p>
     */
    public void reportEmergency(final Context context, final String data) {
        reportEmergencyWithFallback(context, data, null);
    }

    public void reportEmergencyWithFallback(final Context context,
                                            final String data,
                                            final Runnable runOnFailure) {
        if (handler == null) {
            synchronized (this) {
                if (handler == null) {
                    HandlerThread thread = new HandlerThread("EmergencyChannel", Process.THREAD_PRIORITY_DEFAULT);
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }

        // The report runs on the handler thread; runOnFailure also runs there, and only when
        // reportEmergency returns false.
        handler.post(() -> {
            Reporter reporter = new Reporter(context);
            if (!reporter.reportEmergency(data) && runOnFailure != null) {
                Logger.warn("SHWReport", "emergency reporting failed, do runOnFailure callback");
                runOnFailure.run();
            }
        });
    }

    /**
     * 请求上报：强制或累计请求次数达到阈值（前台1次，否则3次）时执行上报。
     */
    public void requestReporting2(Context context, boolean forceReport) {
        requestReportingThrottled(context, forceReport, false);
    }

    public void requestReportingThrottled(final Context context, boolean forceReport, boolean checkJitter) {
        Logger.debug("SHWReport", "requestReporting(), forced=" + forceReport);
        // Example in the background: the first two calls give counts 1 and 2 and do nothing, and
        // the third gives 3 and starts a report; in the foreground every call reports.
        int count = requestCount.incrementAndGet();
        int minTimes = 3;
        if (Environment.isForeground()) {
            minTimes = 1;
        }
        if (forceReport || count >= minTimes) {
            Thread task = new Thread(() -> {
                Reporter reporter = new Reporter(context);
                reporter.report(false);
            });
            task.start();
            // Forced reports also reset the count, so throttling restarts from zero.
            requestCount.set(0);
        }
    }

    public void scheduleWithDefaultInterval(Context context) {
        // Starting now makes the strategy's closeness check true, since 0 is below half of any
        // positive interval, so a non-forced request is also counted.
        scheduleJob(context,
                System.currentTimeMillis(),
                configProvider.get().getReportInterval());
    }


    public void scheduleJob(Context context, long startMillis, long intervalMillis) {
        ensureStrategy();
        strategy.schedule(context, startMillis, intervalMillis);
    }

    private interface ScheduleStrategy {
        void schedule(Context context, long startMillis, long intervalMillis);
    }

    public void startForegroundReporting(long countDown) {
        if (handler == null) {
            synchronized (this) {
                if (handler == null) {
                    HandlerThread foregroundThread = new HandlerThread("forground", Process.THREAD_PRIORITY_DEFAULT);
                    foregroundThread.start();
                    handler = new Handler(foregroundThread.getLooper());
                }
            }
        }

        // countDown is a delay in milliseconds. Callbacks already pending are removed first, so
        // only one loop runs.
        handler.removeCallbacks(foregroundRunnable);
        handler.postDelayed(foregroundRunnable, countDown);
    }

    private class JobSchedulerStrategy implements ScheduleStrategy {
        @Override
        public void schedule(Context context, long startMillis, long intervalMillis) {
            Logger.debug("SHWReport", String.format("scheduling job with JobScheduler, s=%d, i=%d", startMillis, intervalMillis));
            ComponentName serviceComponent = new ComponentName(context, ReportJobService.class);
            JobUtils.prepareComponent(context, serviceComponent);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The fixed job id 1000 makes each call replace the previously scheduled job;
            // startMillis is not part of the JobInfo and only feeds the check below.
            jobScheduler.schedule(new JobInfo.Builder(1000, serviceComponent)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(intervalMillis)
                    .build());

            // Example: an interval of 3,600,000 ms and a start 600,000 ms ahead give 600,000 <
            // 1,800,000, so a request is counted now; with a positive interval, a start time in
            // the past also passes.
            if (startMillis - System.currentTimeMillis() < intervalMillis / 2) {
                Logger.debug("SHWReport", "specified startMillis is close, request reporting now");
                requestReporting2(context, false);
            }
        }
    }

    private class AlarmStrategy implements ScheduleStrategy {
        @Override
        public void schedule(Context context, long startMillis, long intervalMillis) {
            Logger.debug("SHWReport", String.format("scheduling job with Alarm, s=%d, i=%d", startMillis, intervalMillis));

            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device, and inexact repeating lets the system shift each
            // firing.
            alarmMgr.setInexactRepeating(AlarmManager.RTC,
                    startMillis,
                    intervalMillis,
                    createPendingIntent(context));

            if (startMillis - System.currentTimeMillis() < intervalMillis / 2) {
                Logger.debug("SHWReport", "specified startMillis is close, request reporting now");
                requestReporting2(context, false);
            }
        }
    }

}
