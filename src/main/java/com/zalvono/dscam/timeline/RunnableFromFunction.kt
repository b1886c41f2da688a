/*
 * Adapts a Kotlin function to Runnable; run calls it and discards any result.
 */
package com.zalvono.dscam.timeline

internal class RunnableFromFunction internal constructor(private val function: () -> Any?) : Runnable {
    override fun run() {
        function()
    }
}
