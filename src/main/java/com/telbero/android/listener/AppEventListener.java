package com.telbero.android.listener;

/** Events that the app's content asks its screen to handle. */
public interface AppEventListener {

    /** Goes back as the Back key does. */
    void onBackRequested();
}
