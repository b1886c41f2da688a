/*
 * Function object that calls the controller's pollingLiveData on each invocation.
 */
package com.zalvono.dscam.timeline

private class PollingLiveDataAction internal constructor(private val controller: TimelineController) : () -> Unit {

    override fun invoke() {
        controller.pollingLiveData()
    }
}
