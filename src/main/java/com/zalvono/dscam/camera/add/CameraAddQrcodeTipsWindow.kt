/*
 * Fills BaseTipWindow's title, image and message slots with the scan-code hint resources, so the
 * base class draws the tip unchanged.
 */
package com.zalvono.dscam.camera.add

import com.zalvono.dscam.R
import com.zalvono.dscam.widgets.BaseTipWindow
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

class CameraAddQrcodeTipsWindow(context: SVSBaseActivity) : BaseTipWindow(context), TagName {
    override val titleResId: Int = R.string.hint_scan_code

    override val imageResId: Int = R.drawable.img_scan_code_to_add

    override val messageResId: Int = R.string.hint_scan_code_desc
}
