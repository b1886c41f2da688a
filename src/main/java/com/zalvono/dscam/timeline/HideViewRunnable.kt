/*
 * Runnable that sets the view to GONE, or does nothing when switchToShow is true.
 */
package com.zalvono.dscam.timeline

import android.view.View

internal class HideViewRunnable(private val view: View, private val switchToShow: Boolean) : Runnable {

    override fun run() {
        if (!switchToShow) {
            view.visibility = View.GONE
        }
    }
}
