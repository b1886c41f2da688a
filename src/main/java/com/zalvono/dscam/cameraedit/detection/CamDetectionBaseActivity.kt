/*
 * Shared base for detection setup screens. On creation it has the subclass's view model load the
 * camera and then initialise itself with this activity, before any child fragment reads the view
 * model's fields.
 */
package com.zalvono.dscam.cameraedit.detection

import android.os.Bundle
import com.zalvono.dscam.cameraedit.CamEditPlayerBaseActivity

abstract class CamDetectionBaseActivity : CamEditPlayerBaseActivity() {
    abstract override val viewModel: CamDetectionBaseViewModel
    abstract override val childFragmentClass: Class<out CamDetectionBaseFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera is loaded from the saved state or the launching intent before init is called
        // with the activity; this order is kept on every creation.
        viewModel.loadCam(savedInstanceState, intent)
        viewModel.init(this)
    }
}
