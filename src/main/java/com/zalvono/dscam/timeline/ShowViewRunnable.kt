/*
 * Runnable that makes the view visible, starting at alpha 0 when switchToShow is true, otherwise
 * fully opaque.
 */
package com.zalvono.dscam.timeline

import android.view.View

internal class ShowViewRunnable(private val view: View, private val switchToShow: Boolean) : Runnable {

    override fun run() {
        view.alpha = if (switchToShow) 0f else 1f
        view.visibility = View.VISIBLE
    }
}
