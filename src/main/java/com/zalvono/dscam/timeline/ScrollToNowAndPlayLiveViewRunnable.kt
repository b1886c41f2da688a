/*
 * Runnable that scrolls the timeline from the current focus date to now, then starts live view
 * from the completion callback.
 */
package com.zalvono.dscam.timeline

private class ScrollToNowAndPlayLiveViewRunnable internal constructor(private val controller: TimelineController) : Runnable {

    override fun run() {
        controller.scrollToNow(controller.focusDate, {
            controller.playLiveView()
        })
    }
}
