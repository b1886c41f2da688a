/*
 * Tells whether a MotionScene transition, or a pair of start and end constraint set ids, links two
 * given constraint sets in either direction. The Transition overload reads the transition's ids
 * and delegates to the pair overload.
 */
package com.zalvono.dscam.utils

import androidx.annotation.IdRes
import androidx.constraintlayout.motion.widget.MotionScene

object FloatingPlayerUtils {
    fun isTransitionBetween(
        transition: MotionScene.Transition,
        @IdRes from: Int,
        @IdRes to: Int,
    ) = isTransitionBetween(
        transition.startConstraintSetId, transition.endConstraintSetId,
        from, to
    )

    /**
     * Direction is ignored: with start A and end B, both from A to B and from B to A match.
     */
    fun isTransitionBetween(
        start: Int,
        end: Int,
        @IdRes from: Int,
        @IdRes to: Int,
    ) = (start == from && end == to)
            || (start == to && end == from)
}
