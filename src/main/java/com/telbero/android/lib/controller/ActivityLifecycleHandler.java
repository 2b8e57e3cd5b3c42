/*
 * Watches a single container activity through application lifecycle callbacks and hands it to the
 * process-wide AppController while it is started. Start registers the screen with the controller,
 * which also shows any push page that is waiting. Stop withdraws it, and destroy removes this
 * handler from the application. Other activities pass through untouched, because each callback
 * checks identity against the one screen given at construction.
 */
package com.telbero.android.lib.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telbero.android.lib.controller.Interface.ContainerActivity;

/** Tells the app controller when its screen starts and stops, so that pushes open in a started screen. */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private final ContainerActivity containerActivity;

    public ActivityLifecycleHandler(ContainerActivity containerActivity) {
        this.containerActivity = containerActivity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Compared by reference, so the handler only reacts to the exact object it was built with.
        // A recreated screen is a new object and needs its own handler.
        if (activity == containerActivity) {
            AppController.getInstance(activity).setContainerActivity(containerActivity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == containerActivity) {
            AppController.getInstance(activity).removeContainerActivity(containerActivity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == containerActivity) {
            // Without this the application would keep holding the handler, and through its field
            // the destroyed activity.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
