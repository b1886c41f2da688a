/*
 * A ConstraintLayout that, once attached to a window, makes its direct parent fill its own
 * container's width and asks for a new layout pass.
 */
package com.zalvono.dscam.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

class NavigationHistoryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? ViewGroup)?.apply {
            // This widens the parent's layout params, not this view's; the new width only takes
            // effect after requestLayout.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            requestLayout()
        }
    }
}
