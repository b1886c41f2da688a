package com.zalvono.svs.synoplayer.overlay.geometry

import android.view.MotionEvent

/**
 * A shape whose edges take touches. getHitLine gives the indices of the two nodes of the edge
 * that was touched, or null.
 */
interface TouchableLine {
    fun getHitLine(event: MotionEvent): Pair<Int, Int>?

    fun onHitLine(event: MotionEvent, start: Int, end: Int)

    fun isHitOnLine(event: MotionEvent): Boolean = getHitLine(event) != null
}
