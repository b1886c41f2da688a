/*
 * Shows a popup with one menu entry; tapping it runs the optional callback, if one was given, and
 * then closes the popup.
 */
package com.zalvono.dscam.widgets

import android.app.Activity
import com.zalvono.dscam.R
import com.zalvono.svslib.core.util.SVSUtils

class ManuallyAddNASMoreWindow(context: Activity, private var menuClickListener: ( () -> Unit)?): BaseAnimaPopupWindow(context) {


    init {
        addMenuListOption(SVSUtils.getString(R.string.offline_license_manually_fill_dsinfo))
                .setOnClickListener {
                    menuClickListener?.invoke()
                    dismiss()
                }
    }
}
