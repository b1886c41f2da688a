/*
 * Shows the confirmation asked for before a saved connection is removed.
 */
package com.zalvono.sylibx.switchaccount.core.ui.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.zalvono.sylibx.switchaccount.R

object AlertDialogUtil {
    /** Asks before a connection is removed; onConfirm runs on Remove. */
    fun showConfirmRemoveRecordAlertDialog(activity: Activity, onConfirm: () -> Unit) {
        // No dialog appears for a finishing activity, and onConfirm is then never called.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(R.string.str_confirm_remove_record)
            .setPositiveButton(R.string.str_remove) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.str_cancel, null)
            .show()
    }
}
