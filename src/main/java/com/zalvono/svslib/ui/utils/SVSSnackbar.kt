/*
 * Wraps a Material Snackbar so it can be shown, shown after a short vibration, or dismissed.
 * svsSnackbar builds and styles the snackbar before wrapping it here.
 */
package com.zalvono.svslib.ui.utils

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import com.google.android.material.snackbar.Snackbar

class SVSSnackbar(private val snackbar: Snackbar) {
    fun showWithVibration(duration: Int = Snackbar.LENGTH_LONG) {
        vibrate()
        show(duration)
    }

    @Suppress("DEPRECATION")
    private fun vibrate() {
        val vibrator = snackbar.view.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A single 100 ms pulse at the device's default amplitude, fired just before the snackbar
        // appears.
        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    fun show(duration: Int = Snackbar.LENGTH_LONG) {
        // The duration is set on every show, so the LENGTH_LONG default replaces whatever duration
        // the snackbar was made with, unless the caller passes another value.
        snackbar.setDuration(duration)
        snackbar.show()
    }

    fun dismiss() {
        snackbar.dismiss()
    }
}

/** Builds a snackbar with this view as its parent, as [svsSnackbar] does. */
fun View.svsSnackbar(builderAction: SVSSnackbarBuilder.() -> Unit = {}): SVSSnackbar =
    svsSnackbar(this, builderAction)
