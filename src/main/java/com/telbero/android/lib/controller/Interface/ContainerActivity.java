/*
 * Implemented by the screen that AppController shows push pages in, and the controller needs
 * nothing from it but its push overlay container.
 */
package com.telbero.android.lib.controller.Interface;

import com.telbero.android.lib.view.custom.container.SGPushOverlayContainer;

/** A screen that the app controller shows content in. */
public interface ContainerActivity {

    SGPushOverlayContainer getPushOverlayContainer();
}
