/*
 * Runnable that moves the timeline focus to the target recording's date, then plays the recording
 * under focus.
 */
package com.zalvono.dscam.timeline

import java.util.Date

private class FindAndPlayNextRecRunnable internal constructor(private val targetRecDate: Date, private val controller: TimelineController) : Runnable {

    override fun run() {
        controller.scrollToFocus(controller.focusDate, targetRecDate, {
            controller.playRecUnderFocus()
        })
    }
}
