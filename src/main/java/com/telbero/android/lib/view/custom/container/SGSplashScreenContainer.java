/*
 * A FrameLayout subtype with only the inflation constructor, so layouts can declare it and code
 * can find it by type. It adds no behaviour.
 */
package com.telbero.android.lib.view.custom.container;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Container of the splash screen. */
public class SGSplashScreenContainer extends FrameLayout {

    public SGSplashScreenContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
