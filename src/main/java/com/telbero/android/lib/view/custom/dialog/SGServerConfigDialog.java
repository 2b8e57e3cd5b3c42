/*
 * Builds its form in code: two text fields prefilled from AppController and a checkbox, stacked
 * vertically. On OK it saves under sg_api_server_url, sg_app_identifier and
 * show_server_config_dialog (1 or 0), applies the non-empty values through the static setters, and
 * calls back the host. The setters also work without the dialog, for applying saved values.
 */
package com.telbero.android.lib.view.custom.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telbero.android.lib.controller.AppController;

/**
 * Debug builds: OK saves and applies the API server URL, the app identifier and whether this shows at
 * start, then tells the activity, a ServerConfigDialogListener, that the app is ready.
 */
public class SGServerConfigDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must implement ServerConfigDialogListener, or the cast in the OK
        // handler throws ClassCastException.
        final Context context = getActivity();
        AppController appController = AppController.getInstance(context);

        final EditText apiServerUrl = new EditText(context);
        apiServerUrl.setText(appController.getApiServerUrl());
        final EditText appIdentifier = new EditText(context);
        appIdentifier.setText(appController.getAppIdentifier());
        final CheckBox showAtStart = new CheckBox(context);
        showAtStart.setText("show at start");
        // Starts checked every time, whatever was saved earlier. The saved 0 or 1 is only ever
        // written here, never read back.
        showAtStart.setChecked(true);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(apiServerUrl);
        layout.addView(appIdentifier);
        layout.addView(showAtStart);

        // Not cancelable, so Back or a touch outside can't close it without onAppReady being
        // called.
        setCancelable(false);
        return new AlertDialog.Builder(context)
                .setTitle("Server configuration")
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Empty fields are still saved as empty strings, but the setters ignore them.
                    // Clearing the identifier therefore leaves app10350 in the controller while
                    // the preference holds an empty string.
                    String url = apiServerUrl.getText().toString();
                    String identifier = appIdentifier.getText().toString();
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("sg_api_server_url", url)
                            .putString("sg_app_identifier", identifier)
                            .putInt("show_server_config_dialog", showAtStart.isChecked() ? 1 : 0)
                            .apply();
                    setApiServerUrl(context, url);
                    setAppIdentifier(identifier);
                    ((ServerConfigDialogListener) context).onAppReady();
                })
                .create();
    }

    /** Applies the URL to the app controller; an empty or missing one keeps the URL in use. */
    public static void setApiServerUrl(Context context, String apiServerUrl) {
        if (!TextUtils.isEmpty(apiServerUrl)) {
            AppController.getInstance(context).setApiServerUrl(apiServerUrl);
        }
    }

    /** Applies the identifier to the app controller; an empty or missing one keeps the one in use. */
    public static void setAppIdentifier(String appIdentifier) {
        if (!TextUtils.isEmpty(appIdentifier)) {
            // The controller serves the whole process and keeps no context.
            AppController.getInstance(null).setAppIdentifier(appIdentifier);
        }
    }
}
