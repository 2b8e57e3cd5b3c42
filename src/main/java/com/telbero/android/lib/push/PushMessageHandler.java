package com.telbero.android.lib.push;

/** Marks a component that handles push messages. */
public interface PushMessageHandler {
}
