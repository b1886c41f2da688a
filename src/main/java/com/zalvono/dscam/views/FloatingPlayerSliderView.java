/*
 * A ConstraintLayout with no added behaviour; its three constructors pass straight to the parent,
 * so it can be built from code or inflated from XML, with or without a default style attribute.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class FloatingPlayerSliderView extends ConstraintLayout {
    public FloatingPlayerSliderView(Context context) {
        super(context);
    }

    public FloatingPlayerSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingPlayerSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
