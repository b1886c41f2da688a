/*
 * Shows a popup with add-license and delete-license entries. Each tap calls the matching
 * MenuClickListener method, skipped when the listener is null, and then dismisses the popup.
 */
package com.zalvono.dscam.widgets

import android.app.Activity
import com.zalvono.dscam.R
import com.zalvono.svslib.core.util.SVSUtils

class OfflineLicenseMoreWindow(context: Activity, private var menuClickListener: MenuClickListener? ): BaseAnimaPopupWindow(context) {

    /**
     * Each callback runs before dismiss(), so the popup is still showing while it executes.
     */
    interface MenuClickListener {
        fun onAddLicenseClicked()
        fun onDeleteLicenseClicked()
    }

    init {
        addMenuListOption(SVSUtils.getString(R.string.str_add_license))
                .setOnClickListener {
                    menuClickListener?.onAddLicenseClicked()
                    dismiss()
                }
        addMenuListOption(SVSUtils.getString(R.string.str_delete_license))
                .setOnClickListener {
                    menuClickListener?.onDeleteLicenseClicked()
                    dismiss()
                }
    }
}
