/*
 * A process-wide singleton that holds the configuration read by screens, reporters and the server
 * dialog, and routes push ids to the started container screen. openPushNotification stores the id
 * as pending. showPendingNotification acts only when both a started container and a pending id
 * exist, so a push that arrives before any screen starts is shown when setContainerActivity runs.
 * Clearing the id after display makes each push open once.
 */
package com.telbero.android.lib.controller;

import android.content.Context;
import android.net.Uri;

import com.telbero.android.lib.controller.Interface.ContainerActivity;

/**
 * Holds the app's configuration and opens push notifications in the started screen. One controller
 * serves the process; the context is not kept.
 */
public class AppController {

    private static AppController instance;

    private String apiKey;
    private String logToken;
    private String clientVersion;
    private boolean debug;
    private boolean tablet;
    private String appIdentifier;
    private String apiServerUrl;
    private String appVersion;

    private ContainerActivity containerActivity;
    private String pendingNotificationId;

    /**
     * Synchronized so two threads can't create two controllers. The context parameter is never
     * read, which is why SGServerConfigDialog can pass null.
     */
    public static synchronized AppController getInstance(Context context) {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /**
     * Overwrites every field it takes, including a URL or identifier applied earlier through the
     * setters, so saved dialog values must be applied after this call. appVersion is not set here.
     */
    public void configure(String apiKey, String logToken, String clientVersion, boolean debug,
                          boolean tablet, String appIdentifier, String apiServerUrl) {
        this.apiKey = apiKey;
        this.logToken = logToken;
        this.clientVersion = clientVersion;
        this.debug = debug;
        this.tablet = tablet;
        this.appIdentifier = appIdentifier;
        this.apiServerUrl = apiServerUrl;
    }

    /** Shows the id's push page in the started screen's push overlay, or in the next one to start. */
    public void openPushNotification(String notificationId) {
        pendingNotificationId = notificationId;
        showPendingNotification();
    }

    void setContainerActivity(ContainerActivity activity) {
        containerActivity = activity;
        showPendingNotification();
    }

    void removeContainerActivity(ContainerActivity activity) {
        // Clears only when the stopping screen is the current one, so an old screen that stops
        // after a new one started does not drop the new one.
        if (containerActivity == activity) {
            containerActivity = null;
        }
    }

    private void showPendingNotification() {
        if (containerActivity != null && pendingNotificationId != null) {
            containerActivity.getPushOverlayContainer().showPage(Uri.parse(apiServerUrl).buildUpon()
                    .appendPath("push").appendPath(appIdentifier).appendPath(pendingNotificationId).toString());
            // Cleared so that a later restart of the screen does not show the same page again.
            pendingNotificationId = null;
        }
    }

    public String getLogToken() {
        return logToken;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public String getApiServerUrl() {
        return apiServerUrl;
    }

    public void setApiServerUrl(String apiServerUrl) {
        this.apiServerUrl = apiServerUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
