/*
 * A Robolectric test used as a command-line launcher. It follows the app's launch intent through
 * every activity each one starts, then prints the last screen's view tree, the app version and the
 * default crash handler. If a dialog is showing it prints that too, and if the push system
 * property is set it prints the screen after that push is delivered and tapped. Qualifiers come
 * from the qualifiers system property. It reuses AppTest's package-visible static push helpers.
 */
package com.telbero.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.*;
import android.webkit.WebView;

import com.telbero.android.lib.controller.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as Android does and prints the activity on screen; see the README. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launch() throws Exception {
        // For example, a qualifiers value of large gives the tablet screen, and an empty value
        // keeps the defaults.
        RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> screen = null;
        // Each screen is set up with the intent that started it. The loop stops at the first
        // screen that starts no other activity, so screen ends as the last one shown.
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
            intent = shadowOf(screen.get()).getNextStartedActivity();
        }
        System.out.println("On screen: " + screen.get().getClass().getName());
        print(screen.get().getWindow().getDecorView(), "");
        System.out.println("App version: " + AppController.getInstance(app).getAppVersion()
                + "; crash handler: " + Thread.getDefaultUncaughtExceptionHandler());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is returned even after it has been dismissed, so isShowing keeps a
        // closed one out of the output.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), "");
        }
        String push = System.getProperty("push");
        if (push != null) {
            AppTest.deliver(AppTest.message(push));
            // Hands the tap intent to the screen that is already running.
            screen.newIntent(AppTest.opening(push));
            System.out.println("Push notification tapped:");
            print(screen.get().getWindow().getDecorView(), "");
        }
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName()
                + (view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof WebView ? " " + shadowOf((WebView) view).getLastLoadedUrl() : "")
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are printed depth-first, with two more spaces of indent per level.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
