/*
 * An uncaught-exception handler kept as a singleton. It turns the throwable's stack trace into
 * text and posts it through ErrorReporter.post, together with the controller's log token, app
 * identifier, client version and app version. It waits a bounded time for that network thread,
 * then chains to whatever default handler existed when the singleton was built. The report URL
 * comes only from setReportUrl. Nothing in this class installs it as the default handler.
 */
package com.telbero.android.lib.controller;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Posts uncaught exceptions to the report URL, then passes them on to the handler that was the
 * default before.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static CrashReporter instance;

    private final Context context;
    /**
     * Read once, when the singleton is created, so the default in place at that moment is the one
     * that later receives the exception.
     */
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    private String reportUrl;

    private CrashReporter(Context context) {
        this.context = context;
    }

    public static synchronized CrashReporter getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the singleton never holds an activity.
            instance = new CrashReporter(context.getApplicationContext());
        }
        return instance;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AppController appController = AppController.getInstance(context);
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        try {
            // The join lets the send finish before the previous handler, often the one that ends
            // the process, takes over. A send slower than the limit is abandoned.
            ErrorReporter.post(reportUrl, "stackTrace", stackTrace.toString(),
                    "logToken", appController.getLogToken(),
                    "appIdentifier", appController.getAppIdentifier(),
                    "clientVersion", appController.getClientVersion(),
                    "appVersion", appController.getAppVersion()).join(5000); // waits 5 s at most
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the exception is still passed on below.
            Thread.currentThread().interrupt();
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
