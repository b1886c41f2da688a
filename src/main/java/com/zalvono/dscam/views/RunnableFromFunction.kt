/*
 * Adapts a no-argument Kotlin function to Runnable, calling it on run.
 */
package com.zalvono.dscam.views

internal class RunnableFromFunction(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
