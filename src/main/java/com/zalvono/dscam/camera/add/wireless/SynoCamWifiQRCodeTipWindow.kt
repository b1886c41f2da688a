package com.zalvono.dscam.camera.add.wireless

import com.zalvono.dscam.R
import com.zalvono.dscam.widgets.BaseTipWindow
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

/**
 * Tells how to show the Wi-Fi QR code to the camera.
 */
class SynoCamWifiQRCodeTipWindow(context: SVSBaseActivity) : BaseTipWindow(context), TagName {
    override val titleResId: Int = R.string.wifi_qrcode_tip_title

    override val imageResId: Int = R.drawable.bt_display_qrcode

    override val messageResId: Int = R.string.wifi_qrcode_tip_content
}
