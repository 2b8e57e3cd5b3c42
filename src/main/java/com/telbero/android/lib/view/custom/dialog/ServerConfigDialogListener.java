/*
 * The callback that SGServerConfigDialog invokes on its host after OK, and the host must implement
 * it.
 */
package com.telbero.android.lib.view.custom.dialog;

/** The activity that shows SGServerConfigDialog: told when the configuration is applied. */
public interface ServerConfigDialogListener {

    void onAppReady();
}
