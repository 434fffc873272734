package com.galnetra.analytics.report;

import android.app.IntentService;
import android.content.Intent;

import com.galnetra.analytics.report.upload.Reporter;

/**
 * Started by the repeating alarm (ReportScheduler, below API 21): uploads the pending reports on
 * the service's worker thread.
 */
public class ReportIntentService extends IntentService {
    public ReportIntentService() {
        super("ReportIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new Reporter(this).report(false);
    }
}
