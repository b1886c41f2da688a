/*
 * Runnable that scrolls the timeline from the controller's focus date to the given action date,
 * then plays the recording under focus.
 */
package com.zalvono.dscam.timeline

import java.util.Date

private class FindAndPlayNextActionRunnable constructor(private val nextTargetActionDate: Date, private val controller: TimelineController, private val isBackward: Boolean, private val scrollDelayTimeMs: Long) : Runnable {

    override fun run() {
        controller.scrollToFocus(controller.focusDate, nextTargetActionDate, {
            controller.playRecUnderFocus()
        })
    }
}
