/*
 * Popup offering two more ways to add a camera: scanning a code or entering an IP. Each option
 * passes an Intent for its activity to the shared CameraAddViewModel, then closes the popup.
 */
package com.zalvono.dscam.camera.add

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraadd.CameraAddManualActivity
import com.zalvono.dscam.cameraadd.CameraAddQrcodeActivity
import com.zalvono.dscam.cameraadd.CameraAddViewModel
import com.zalvono.dscam.widgets.BaseAnimaPopupWindow
import com.zalvono.dscam.widgets.addMenuListOption
import com.zalvono.svslib.core.define.TagName

class CameraAlternateAddWindow(context: FragmentActivity) : BaseAnimaPopupWindow(context),
    TagName {

    /**
     * Scoped to the host activity and created on the first tap, so it is the same instance the
     * activity's other screens get.
     */
    private val model by lazy {
        ViewModelProvider(context)[CameraAddViewModel::class.java]
    }

    init {
        setTitle(R.string.other_add_method)
        addMenuListOption(R.drawable.bt_scan, R.string.hint_scan_code) {
            model.goto(Intent(context, CameraAddQrcodeActivity::class.java))
            dismiss()
        }
        addMenuListOption(R.drawable.bt_ip_address, R.string.enter_ip) {
            model.goto(Intent(context, CameraAddManualActivity::class.java))
            dismiss()
        }
    }
}
