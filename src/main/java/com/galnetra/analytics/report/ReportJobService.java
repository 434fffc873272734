package com.galnetra.analytics.report;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.galnetra.analytics.report.upload.Reporter;

/**
 * Started by JobScheduler for job 1000 (ReportScheduler, API 21+): uploads the pending reports off
 * the main thread, then tells JobScheduler that the job is done.
 */
public class ReportJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(() -> {
            new Reporter(this).report(false);
            jobFinished(params, false);
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
