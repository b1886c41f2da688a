/*
 * Constraint layout that drives a ViewDragHelper's settle animation from computeScroll(), one
 * frame at a time.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;

/**
 * OSD layout that keeps the attached ViewDragHelper settling while scrolling is computed.
 */
public class FloatingPlayerOSDView extends ConstraintLayout {
    private ViewDragHelper dragHelper;

    public FloatingPlayerOSDView(Context context) {
        super(context);
    }

    public FloatingPlayerOSDView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingPlayerOSDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void computeScroll() {
        // setDragHelper() must have been called before the first draw, because this dereferences
        // dragHelper. While settling continues, the next frame is scheduled.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    public void setDragHelper(ViewDragHelper dragHelper) {
        this.dragHelper = dragHelper;
    }
}
