/*
 * A LinearLayout with no behaviour of its own; its three constructors only forward to the
 * superclass, so it can be built from code or XML.
 */
package com.zalvono.dscam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LoadingProgressView extends LinearLayout {

    public LoadingProgressView(Context context) {
        super(context);
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
