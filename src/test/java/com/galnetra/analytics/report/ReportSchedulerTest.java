/*
 * Robolectric tests that drive the report scheduler, both report services, the reporter and the
 * failure broadcasts against a local ReportServer that is created before each test and stopped
 * after it. Each test writes JSON files into the reporter's folder. It then polls until the files
 * vanish or the server's list grows, because uploads run off the test thread. Broadcasts reach
 * their receivers only when the main looper is idled.
 */
package com.galnetra.analytics.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import com.galnetra.analytics.ReportConfig;
import com.galnetra.analytics.report.upload.Reporter;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ReportSchedulerTest {
    /**
     * One hour in ms, 3,600,000; used as the scheduled interval and as a start far enough ahead
     * that nothing fires during a test.
     */
    private static final long HOUR = 3_600_000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = new File(context.getFilesDir(), Reporter.REPORT_DIR);
    /**
     * Not final: the config lambda reads it on every call, so a test can change it before starting
     * foreground reporting, as the 300 ms test does.
     */
    private long foregroundInterval = HOUR;
    private ReportServer server;
    private ReportScheduler scheduler;

    @Before
    public void setUp() throws IOException {
        server = new ReportServer(ReportServer.DEFAULT_PORT);
        scheduler = new ReportScheduler(context, () -> new ReportConfig(HOUR, foregroundInterval));
    }

    @After
    public void tearDown() {
        scheduler.cancelForeground();
        server.stop();
    }

    private File report(String name, String json) throws IOException {
        File file = new File(dir, name);
        FileUtils.writeStringToFile(file, json, StandardCharsets.UTF_8);
        return file;
    }

    /**
     * Checks up to 100 times, 50 ms apart (about 5 s), then asserts once more, so a condition that
     * never comes true fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Replaces the shadow's process list with a single entry for this pid at the given importance,
     * so the app can be made to look foreground or cached.
     */
    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = importance;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    /**
     * Runs the tasks queued on the paused main looper, where broadcast receivers run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JobScheduler jobs() {
        return context.getSystemService(JobScheduler.class);
    }

    /**
     * Failure count stored under the file's name in the zyanalytics_fails preferences; 0 when none
     * was stored.
     */
    private int fails(File file) {
        return context.getSharedPreferences("zyanalytics_fails", Context.MODE_PRIVATE).getInt(file.getName(), 0);
    }

    @Test
    public void schedulesJobAndReportsWhenStartIsClose() throws Exception {
        File file = report("a.json", "{\"event\":1}");
        // The start is one hour ahead: job 1000 must exist with the hour interval and
        // ReportJobService as its service, and after 300 ms the file must still be there.
        scheduler.scheduleJob(context, System.currentTimeMillis() + HOUR, HOUR);
        JobInfo job = jobs().getPendingJob(1000);
        assertEquals(HOUR, job.getIntervalMillis());
        assertEquals(ReportJobService.class.getName(), job.getService().getClassName());
        Thread.sleep(300);
        assertTrue(file.exists());

        // Scheduling with the default interval is expected to upload at once, and the server must
        // get the stored text unchanged.
        scheduler.scheduleWithDefaultInterval(context);
        await(() -> !file.exists());
        assertEquals(List.of("{\"event\":1}"), server.received());
    }

    @Test
    public void schedulesRepeatingAlarmBelowApi21() {
        long start = System.currentTimeMillis() + HOUR;
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 19 to take the pre-21 path and is restored in finally, so later
        // tests see the real level even if scheduling throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            scheduler.scheduleJob(context, start, HOUR);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Below 21 the expected result is an RTC repeating alarm at the given start and interval
        // that starts ReportIntentService, and no job.
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(start, alarm.getTriggerAtMs());
        assertEquals(HOUR, alarm.getIntervalMs());
        ShadowPendingIntent intent = shadowOf(alarm.operation);
        assertTrue(intent.isServiceIntent());
        assertEquals(ReportIntentService.class.getName(), intent.getSavedIntent().getComponent().getClassName());
        assertTrue(jobs().getAllPendingJobs().isEmpty());
    }

    @Test
    public void startedServicesUploadPendingReports() throws Exception {
        File first = report("a.json", "{\"event\":1}");
        // startCommand hands the intent to the IntentService's worker thread, so the upload is
        // awaited rather than checked at once.
        Robolectric.buildService(ReportIntentService.class).create().startCommand(0, 1);
        await(() -> !first.exists());

        File second = report("b.json", "{\"event\":2}");
        ReportJobService service = Robolectric.buildService(ReportJobService.class).create().get();
        // true means the job goes on in its own thread; the shadow records jobFinished, which the
        // test then waits for.
        assertTrue(service.onStartJob(null));
        await(() -> shadowOf(service).getIsJobFinished());
        assertFalse(second.exists());
        assertEquals(List.of("{\"event\":1}", "{\"event\":2}"), server.received());
    }

    @Test
    public void requestsReportOnForceOrThreshold() throws Exception {
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        File first = report("a.json", "{\"event\":1}");
        // In the background, two non-forced requests upload nothing within 300 ms; the third one
        // does, and a forced one uploads straight away.
        scheduler.requestReporting2(context, false);
        scheduler.requestReporting2(context, false);
        Thread.sleep(300);
        assertTrue(first.exists());
        scheduler.requestReporting2(context, false);
        await(() -> !first.exists());

        File forced = report("b.json", "{\"event\":2}");
        scheduler.requestReporting2(context, true);
        await(() -> !forced.exists());

        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        File foreground = report("c.json", "{\"event\":3}");
        scheduler.requestReporting2(context, false);
        await(() -> !foreground.exists());
    }

    @Test
    public void emergencyReachesServerWithoutFallback() throws Exception {
        AtomicInteger fallbacks = new AtomicInteger();
        CountDownLatch done = new CountDownLatch(1);
        // Both bodies reach the server, so the fallback counter stays 0 and the latch is never
        // counted down.
        scheduler.reportEmergencyWithFallback(context, "{\"sos\":1}", fallbacks::incrementAndGet);
        scheduler.reportEmergencyWithFallback(context, "{\"sos\":2}", done::countDown);
        await(() -> server.received().size() == 2);
        assertEquals(List.of("{\"sos\":1}", "{\"sos\":2}"), server.received());
        assertEquals(0, fallbacks.get());
        assertEquals(1, done.getCount());
    }

    @Test
    public void serverDownKeepsReportsAndRunsFallback() throws Exception {
        // With the server stopped, the post cannot connect; the file stays and its count stays 0,
        // since report() sends no error broadcast when the post fails.
        server.stop();
        File file = report("a.json", "{\"event\":1}");
        new Reporter(context).report(false);
        idle();
        assertTrue(file.exists());
        assertEquals(0, fails(file));

        CountDownLatch fallback = new CountDownLatch(1);
        scheduler.reportEmergencyWithFallback(context, "{\"sos\":1}", fallback::countDown);
        // A latch, because the fallback may run on another thread; it must run within 10 s once
        // the emergency post fails.
        assertTrue(fallback.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void foregroundReportingRepeatsUntilCancelled() throws Exception {
        foregroundInterval = 300;
        File first = report("a.json", "{\"event\":1}");
        // With the interval at 300 ms and no delay, the first round uploads at once, and advancing
        // the looper by 300 ms brings the next.
        scheduler.startForegroundReporting(0);
        await(() -> !first.exists());
        File second = report("b.json", "{\"event\":2}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> !second.exists());

        Thread.sleep(100);
        // After cancelling, 600 ms of looper time (two intervals) must leave the third file in
        // place.
        scheduler.cancelForeground();
        File third = report("c.json", "{\"event\":3}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(300);
        assertTrue(third.exists());

        ShadowLog.clear();
        // Two starts in a row must give a single round: the SHWReport message appears exactly
        // once.
        scheduler.startForegroundReporting(300);
        scheduler.startForegroundReporting(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(300);
        assertEquals(1, ShadowLog.getLogsForTag("SHWReport").stream()
                .filter(log -> log.msg.equals("report in forground")).count());
    }

    @Test
    public void tenthFailureDeletesFile() throws Exception {
        File file = report("bad.json", "{");
        context.sendBroadcast(new Intent("com.zhiyun.analytics.report.NOTIF_JSON_ERR").setPackage(context.getPackageName()));
        // JSON and I/O errors add to one count: five of each make ten, after which the file must
        // be gone and its count cleared.
        for (int i = 0; i < 5; i++) {
            ReportNotifier.sendJsonError(context, file);
            ReportNotifier.sendIoError(context, file);
        }
        idle();
        assertFalse(file.exists());
        assertEquals(0, fails(file));

        File other = report("other.json", "{");
        // Nine failures keep the file, with the count at 9.
        for (int i = 0; i < 9; i++) {
            ReportNotifier.sendIoError(context, other);
        }
        idle();
        assertTrue(other.exists());
        assertEquals(9, fails(other));
    }

    @Test
    public void scheduleBroadcastReschedulesOrReportsNow() throws Exception {
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // In the background, a time already past leaves no pending job; a future time gives job
        // 1000 with the hour interval.
        ReportNotifier.sendSchedule(context, System.currentTimeMillis() - 1000);
        idle();
        assertTrue(jobs().getAllPendingJobs().isEmpty());
        ReportNotifier.sendSchedule(context, System.currentTimeMillis() + HOUR);
        idle();
        assertEquals(HOUR, jobs().getPendingJob(1000).getIntervalMillis());

        // In the foreground, the same future time is expected to upload at once as well.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        File file = report("a.json", "{\"event\":1}");
        ReportNotifier.sendSchedule(context, System.currentTimeMillis() + HOUR);
        idle();
        await(() -> !file.exists());
    }

    @Test
    public void reporterUploadsValidAndFlagsBadReports() throws Exception {
        File first = report("a.json", "{\"event\":1}");
        File second = report("b.json", "{\"event\":2}");
        File broken = report("broken.json", "{\"event\":");
        // A directory named like a report: reading it throws IOException, so it takes the I/O
        // error path.
        File unreadable = new File(dir, "dir.json");
        assertTrue(unreadable.mkdir());
        new Reporter(context).report(false);
        idle();
        assertFalse(first.exists() || second.exists());
        // listFiles order is not fixed, so the bodies are checked as a set.
        assertEquals(2, server.received().size());
        assertTrue(server.received().containsAll(List.of("{\"event\":1}", "{\"event\":2}")));
        assertTrue(broken.exists());
        assertEquals(1, fails(broken));
        assertEquals(1, fails(unreadable));
    }
}
