package com.telbero.android.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telbero.android.app10350.R;
import com.telbero.android.listener.AppEventListener;
import com.telbero.android.controller.provider.SGClientContentProvider;
import com.telbero.android.lib.controller.AppController;
import com.telbero.android.lib.controller.CrashReporter;
import com.telbero.android.lib.controller.ErrorReporter;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialogListener;

/**
 * main Activity for the app.
 */
public class SGActivityMain extends SGActivityAbstract
        implements AppEventListener, ServerConfigDialogListener {

    /**
     * Static, so it is shared by the tablet and smartphone subclasses and survives activity
     * recreation within the process. It is reset only when the process dies.
     */
    private static String openedNotificationId = null;

    /**
     * Reporting setup and initialize() run before super.onCreate(). Subclasses call this method
     * first, so everything here is set before their layout and push check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        //-----uncaught exception LOGGING/REPORTING
        if (!isDebugMode()) {
            // if not running in debug mode, log uncaught exceptions automatically
            uncaughtExceptionHandler = CrashReporter.getInstance(this);

            ((CrashReporter) uncaughtExceptionHandler).setReportUrl("https://api.app-backend.example/applog/crash");

            // Replaced only outside debug mode. Debug builds keep the platform's default handler.
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        }

        //______LOGGING/REPORTING of error messages________
        errorReporter = ErrorReporter.getInstance(this);
        errorReporter.setReportUrl("https://api.app-backend.example/applog/error");

        errorReporter.setLogLevel(Log.ERROR);


        // Same tablet test as GcmIntentService and SGStartupPage.
        boolean largeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean honeycombOrLater = SGActivityAbstract.isSdkVersionAtLeast(Build.VERSION_CODES.HONEYCOMB);

        boolean isTablet;
        if (largeScreen && honeycombOrLater && getResources().getBoolean(R.bool.isTabletApp)) {
            isTablet = true;
        } else {
            isTablet = false;
        }


        boolean debug = getResources().getBoolean(R.bool.debug);
        String logToken = SGClientContentProvider.getLogToken();
        String appIdentifier = getResources().getString(R.string.appIdentifier);
        String server = getResources().getString(R.string.apiUrl);


        String clientVersion = "1.1.5";

        initialize("testTesttest", logToken, clientVersion, debug, isTablet, appIdentifier, server);
        super.onCreate(savedInstanceState);


    }





    /**
     * Opens the push notification whose id is in the current intent's "telbero" extra. Returns
     * true only when openPushNotification was called. It is false for no extras, no id, or the id
     * opened last.
     */
    protected final boolean checkPushMessage() {
        boolean started = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            String notificationId = extras.getString("telbero");



            if (notificationId != null) {
                // Re-running on the same intent, for example when onCreate runs again after
                // recreation, finds the same id and opens nothing.
                if(openedNotificationId != null && notificationId.equals(openedNotificationId)){
                    // already opened: nothing to do
                }else{
                    if (isDebugMode()) {
                        // show a toast if running in debug mode
                        Toast.makeText(this, "checkPushMessage => open push notification with notificationId: " + notificationId, Toast.LENGTH_LONG).show();
                    }
                    started = true;

                    // Stored before opening, so a repeat call for this id is skipped.
                    openedNotificationId = notificationId;

                    appController.openPushNotification(notificationId);
                }

            } else {
                Log.w(logTag, "checkPushMessage => no notification found with id: " + notificationId);
            }
        }

        return started;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }




    /**
     * If the package lookup fails, versionName stays null and null is passed to setAppVersion.
     */
    protected final void reportAppVersion() {
        //Report appVersion
        //Load appVersion from AndroidManifest.xml
        String appVersion = null;
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //lazy-init the controller
        if (appController == null) {
            appController = AppController.getInstance(this);
        }


        // Checked again because getInstance() is not known to return non-null.
        if (appController != null) {
            appController.setAppVersion(appVersion);
        }

    }


    /**
     * Reported here and at the end of the subclasses' onCreate. The debug config dialog path
     * returns before the latter.
     */
    @Override
    public final void onAppReady() {
        reportAppVersion();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onBackRequested() {
        onBackPressed();
    }


    /**
     * instead of creating a new Intent with startActivity(), call setIntent() (to store the Intent)
     * and then check the new Intent for a push message
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent(), getIntent() in checkPushMessage() would still return the launching
        // intent and miss this notification id. The notification's CLEAR_TOP and SINGLE_TOP flags
        // deliver intents here.
        setIntent(intent);

        checkPushMessage();
    }



}
