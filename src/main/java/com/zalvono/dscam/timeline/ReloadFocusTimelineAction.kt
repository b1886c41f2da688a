/*
 * Function object that posts playRecUnderFocus, with both flags false, to the controller's
 * autoSeekHandler instead of calling it directly.
 */
package com.zalvono.dscam.timeline

private class ReloadFocusTimelineAction internal constructor(private val controller: TimelineController): () -> Unit {

    override fun invoke() {
        controller.autoSeekHandler.post() {
            controller.playRecUnderFocus(false, false)
        }
    }
}
