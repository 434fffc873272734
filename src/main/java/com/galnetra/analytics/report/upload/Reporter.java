/*
 * Pending reports flow through report(): each file is read as UTF-8 and parsed only to confirm it
 * is JSON. Its unchanged text then goes to post, which looks the address up through serverUrl on
 * every call. reportEmergency sends one body through the same post without touching any file.
 */
package com.galnetra.analytics.report.upload;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galnetra.analytics.report.ReportNotifier;
import com.galnetra.analytics.util.Logger;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Uploads reports to the report server, whose address is the manifest's meta-data
 * com.galnetra.analytics.REPORT_URL. Pending reports are files in REPORT_DIR under the app's
 * files folder, one JSON document each.
 */
public class Reporter {
    public static final String REPORT_DIR = "zyanalytics_reports";

    private final Context context;

    public Reporter(Context context) {
        this.context = context;
    }

    /**
     * Posts each pending file and deletes those the server accepted. Unreadable and invalid files
     * are reported by broadcast and kept; an unreachable server ends the round.
     */
    public void report(boolean force) {
        // listFiles gives null when the folder does not exist yet or cannot be listed, which here
        // simply means there is nothing to send.
        File[] files = new File(context.getFilesDir(), REPORT_DIR).listFiles();
        if (files == null) {
            return;
        }
        // listFiles promises no order, so files are not necessarily sent in the order they were
        // written.
        for (File file : files) {
            String json;
            try {
                json = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                new JSONObject(json);
            } catch (IOException e) {
                ReportNotifier.sendIoError(context, file);
                continue;
            } catch (JSONException e) {
                ReportNotifier.sendJsonError(context, file);
                continue;
            }
            try {
                // A non-2xx answer keeps the file and moves on to the next one, unlike an
                // IOException, which stops the loop.
                if (post(json)) {
                    FileUtils.deleteQuietly(file);
                }
            } catch (IOException e) {
                Logger.warn("SHWReport", "report server unreachable: " + e);
                return;
            }
        }
    }

    /**
     * Any IOException, including a missing package that serverUrl turns into one, is logged and
     * reported as false.
     */
    public boolean reportEmergency(String data) {
        try {
            return post(data);
        } catch (IOException e) {
            Logger.warn("SHWReport", "emergency report not sent: " + e);
            return false;
        }
    }

    /**
     * Returns whether the server accepted the body (2xx).
     */
    private boolean post(String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl()).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Integer division keeps the hundreds digit: 200 and 204 give 2 and count as accepted,
            // while 302 gives 3 and 404 gives 4.
            return conn.getResponseCode() / 100 == 2;
        } finally {
            // In finally so the connection is released even when writing the body or reading the
            // status throws.
            conn.disconnect();
        }
    }

    private String serverUrl() throws IOException {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.galnetra.analytics.REPORT_URL");
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapped so callers treat a missing package like an unreachable server.
            throw new IOException(e);
        }
    }
}
