package com.zalvono.dscam.cameraedit

import android.app.Activity
import com.zalvono.svslib.ui.utils.SVSAlertDialogUtils

/** Asks before leaving an edit page with unsaved changes; onConfirm runs only when the user agrees. */
fun Activity.showConfirmLostAlert(onConfirm: () -> Unit) {
    SVSAlertDialogUtils.showConfirmLostDialog(this, onConfirm)
}
