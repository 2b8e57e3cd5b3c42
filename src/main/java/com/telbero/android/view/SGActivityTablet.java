package com.telbero.android.view;

import android.os.Bundle;

import com.telbero.android.app10350.R;
import com.telbero.android.lib.controller.Interface.ContainerActivity;
import com.telbero.android.lib.controller.ActivityLifecycleHandler;
import com.telbero.android.lib.view.custom.dialog.SGServerConfigDialog;

/**
 * Tablet host activity. It mirrors SGActivitySmartphone, differing only in layout and view ids, so
 * changes should be made in both.
 */
public class SGActivityTablet extends SGActivityMain implements ContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view ids below must exist in this layout with these types. Otherwise fields become
        // null or the casts fail.
        setContentView(R.layout.a_tablet_main_layout);

        //initialize the containers
        mainContentContainer = findViewById(R.id.flMainContentTablet);
        navigationBarContainer = findViewById(R.id.flNavigationBarTablet);
        menuBarContainer = findViewById(R.id.flMenuBarTablet);
        navigationBarAndContentContainer = findViewById(R.id.navigationBarAndContentContainerTablet);
        splashScreenContainer = findViewById(R.id.sgSplashScreenContainerTablet);
        pushOverlayContainer = findViewById(R.id.sgPushOverlayContainerTablet);

        // proceed to main, if application is already running and opened with push-intent
        checkPushMessage();

        // Register a callback function for when activities start or stop.
        getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleHandler(this));


        // The dialog is shown only in debug mode, when the setting is 1 (also the default when
        // unset), and not on recreation.
        if (isDebugMode()) {
            if (getIntSetting("show_server_config_dialog", 1) == 1 && savedInstanceState == null) {

                // Create the server config dialog and signal it to show
                new SGServerConfigDialog().show(getSupportFragmentManager(), "SGServerConfigDialog");
                // This return skips applying saved settings and reportAppVersion().
                return;
            } else {
                // If this is a debug build, check development configuration
                // identifier and get configuration from it
                SGServerConfigDialog.setApiServerUrl(this, getStringSetting("sg_api_server_url"));
                SGServerConfigDialog.setAppIdentifier(getStringSetting("sg_app_identifier"));
            }
        }


        reportAppVersion();
    }
}
