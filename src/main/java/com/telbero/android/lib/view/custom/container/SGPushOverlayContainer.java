/*
 * A FrameLayout built through the layout-inflation constructor that adds one full-size WebView as
 * its only child. showPage makes the overlay visible and loads the URL there, and nothing in this
 * class hides it again.
 */
package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

/** Overlay over the screen whose web view shows a push page. */
public class SGPushOverlayContainer extends FrameLayout {

    private final WebView webView;

    public SGPushOverlayContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the overlay with the page at the URL. */
    public void showPage(String url) {
        setVisibility(VISIBLE);
        webView.loadUrl(url);
    }
}
