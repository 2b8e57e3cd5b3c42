/*
 * Abstract base activity for the app's screens. It declares fields for the reporters, the app
 * controller and the layout containers, and offers helpers for the build type, SDK level and
 * default shared preferences. appController stays null until initialize runs. The container fields
 * are only declared here, so they stay null until a subclass assigns them. getPushOverlayContainer
 * already matches ContainerActivity, so a subclass can implement that interface without more code.
 */
package com.telbero.android.lib.view;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbero.android.lib.controller.AppController;
import com.telbero.android.lib.controller.ErrorReporter;
import com.telbero.android.lib.view.custom.container.SGPushOverlayContainer;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;

/** Base of the app's screens: the reporters, the controller and the containers that the layout fills. */
public abstract class SGActivityAbstract extends FragmentActivity {

    /**
     * Evaluated per instance, so it holds the concrete subclass name, for example
     * SGActivitySmartphone rather than SGActivityAbstract.
     */
    protected String logTag = getClass().getSimpleName();

    protected Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    protected ErrorReporter errorReporter;
    protected AppController appController;

    protected FrameLayout mainContentContainer;
    protected FrameLayout navigationBarContainer;
    protected FrameLayout menuBarContainer;
    protected ViewGroup navigationBarAndContentContainer;
    protected SGSplashScreenContainer splashScreenContainer;
    protected SGPushOverlayContainer pushOverlayContainer;

    public static boolean isSdkVersionAtLeast(int version) {
        // For example, isSdkVersionAtLeast(21) is true on Android 5.0 and above.
        return Build.VERSION.SDK_INT >= version;
    }

    /** True for a debuggable build. It reads the application info, so it works before initialize(). */
    public boolean isDebugMode() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Configures the app controller, which the activity keeps in appController. */
    protected void initialize(String apiKey, String logToken, String clientVersion, boolean debug,
                              boolean tablet, String appIdentifier, String apiServerUrl) {
        // This is the same instance that reporters and dialogs reach through getInstance, so the
        // configuration given here is what they read.
        appController = AppController.getInstance(this);
        // configure replaces the URL and identifier wholesale, so values saved by the server
        // dialog have to be applied after this call, not before.
        appController.configure(apiKey, logToken, clientVersion, debug, tablet, appIdentifier, apiServerUrl);
    }

    protected int getIntSetting(String key, int defaultValue) {
        // Reads the default shared preferences, the file that SGServerConfigDialog writes. A key
        // stored with a type other than int makes getInt throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, defaultValue);
    }

    protected String getStringSetting(String key) {
        // Returns null when the key has never been saved.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, null);
    }

    public SGPushOverlayContainer getPushOverlayContainer() {
        return pushOverlayContainer;
    }
}
