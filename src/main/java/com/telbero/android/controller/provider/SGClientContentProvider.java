/*
 * Supplies the client's fixed log token through one static getter, and the class holds no other
 * state.
 */
package com.telbero.android.controller.provider;

/** The client's own values. */
public final class SGClientContentProvider {

    private static final String LOG_TOKEN = "app10350-log";

    /** The token that the app's reports carry. */
    public static String getLogToken() {
        return LOG_TOKEN;
    }
}
