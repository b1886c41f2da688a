/*
 * Shows a non-cancelable dialog asking whether to leave the page and lose changes. The callback
 * runs only from the positive button, while cancel simply closes the dialog.
 */
package com.zalvono.svslib.ui.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog

import com.zalvono.svslib.ui.R

object SVSAlertDialogUtils {

    fun showConfirmLostDialog(activity: Activity, onConfirmListener: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.leave_page)
            .setMessage(R.string.confirm_lostchange)
            .setNegativeButton(R.string.str_cancel, null)
            .setPositiveButton(R.string.str_ok) { _, _ ->
                onConfirmListener()
            }
            .setCancelable(false)
            .show()
    }

}
