/*
 * Sends diagnostics as URL-encoded form POSTs, each on its own new thread. report filters by an
 * android.util.Log priority threshold and posts the level and message. The package-private post is
 * shared with CrashReporter, which joins the returned thread. There is no retry or queue, and a
 * failed send only logs a warning locally.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Posts error messages of at least the log level to the report URL. */
public class ErrorReporter {

    private static ErrorReporter instance;

    private String reportUrl;
    /**
     * Log priorities rise from VERBOSE (2) to ASSERT (7), so with the default ERROR (6),
     * report(Log.WARN, ...) at 5 posts nothing.
     */
    private int logLevel = Log.ERROR;

    public static synchronized ErrorReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    /** Posts the message when its level (a android.util.Log level) is at least the log level. */
    public void report(int level, String message) {
        if (level >= logLevel) {
            post(reportUrl, "level", String.valueOf(level), "message", message);
        }
    }

    /**
     * Posts the name and value pairs as a form on a new thread, which it returns. A report that
     * can not be sent is lost.
     */
    static Thread post(final String url, String... namesAndValues) {
        Uri.Builder form = new Uri.Builder();
        // Reads the pairs two at a time in order, so callers must pass an even count. For example,
        // ("level", "6", "message", "reached") becomes level=6&message=reached.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.appendQueryParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
        // Encoding happens on the calling thread before the network thread starts. With no pairs
        // the encoded query is null, and both shown callers pass at least one pair.
        final byte[] body = form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8);
        Thread thread = new Thread(() -> {
            try {
                // A missing or malformed report URL makes new URL throw MalformedURLException, an
                // IOException, so it only ends in the warning below.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true); // a POST of a form
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                // Waiting for the response code means the request has completed before the thread
                // ends, which the crash path's join relies on. The response body is not read.
                connection.getResponseCode();
            } catch (IOException e) {
                Log.w("ErrorReporter", "report to " + url + " not sent: " + e);
            }
        });
        thread.start();
        return thread;
    }
}
