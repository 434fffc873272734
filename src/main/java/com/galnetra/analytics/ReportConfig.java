package com.galnetra.analytics;

/**
 * Reporting intervals in milliseconds: between scheduled reports, and between reports while the
 * app is in the foreground.
 */
public class ReportConfig {
    private final long reportInterval;
    private final long foregroundInterval;

    public ReportConfig(long reportInterval, long foregroundInterval) {
        this.reportInterval = reportInterval;
        this.foregroundInterval = foregroundInterval;
    }

    public long getReportInterval() {
        return reportInterval;
    }

    public long getForegroundInterval() {
        return foregroundInterval;
    }
}
