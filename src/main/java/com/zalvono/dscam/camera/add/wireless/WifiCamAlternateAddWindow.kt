/*
 * Popup menu offering two other ways to add a wireless camera: a QR-code Wi-Fi setup flow, or
 * manual entry of an IP address. Each option starts its screen for a result through SynoUtils,
 * tagged with this window's tag name, and then closes the popup.
 */
package com.zalvono.dscam.camera.add.wireless

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraadd.CameraAddManualActivity
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.widgets.BaseAnimaPopupWindow
import com.zalvono.dscam.widgets.addMenuListOption
import com.zalvono.svslib.core.define.TagName

class WifiCamAlternateAddWindow(context: FragmentActivity) :
    BaseAnimaPopupWindow(context), TagName {

    init {
        setTitle(R.string.other_add_method)
        addMenuListOption(
            R.drawable.bt_display_qrcode, R.string.connect_wifi_by_qrcode
        ) {
            val intent = Intent(context, SynoCamWifiQRCodeWelcomeActivity::class.java)
            // The result returns under this request code, so whatever handles it must use the same
            // value.
            SynoUtils.startActivityForResultWithFlag(tagName, context, intent, 10001)
            dismiss()
        }
        addMenuListOption(
            R.drawable.bt_ip_address, R.string.enter_ip
        ) {
            val intent = Intent(context, CameraAddManualActivity::class.java)
            // Marks the manual IP screen as adding a wireless camera.
            intent.putExtra(CameraAddManualActivity.AddForWireless, true)
            SynoUtils.startActivityForResultWithFlag(tagName, context, intent, CameraAddManualActivity.AddByIPRequestCode)
            dismiss()
        }
    }
}
