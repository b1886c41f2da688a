/*
 * Wraps the layout's transitionToMax call as a no-argument function value.
 */
package com.zalvono.dscam.views

import com.zalvono.dscam.widgets.FloatingPlayerMotionLayout

internal class TransitionToMaxAction(private val layout: FloatingPlayerMotionLayout) : () -> Unit {
    override fun invoke() {
        layout.transitionToMax()
    }
}
