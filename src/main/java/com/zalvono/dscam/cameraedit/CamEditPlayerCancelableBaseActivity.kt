/*
 * Matches CamEditPlayerBaseActivity on top of the cancelable base. It also uses the view model as
 * the loading provider.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamCancelableBaseActivity
import com.zalvono.dscam.databinding.ActivityCameraEditBinding

abstract class CamEditPlayerCancelableBaseActivity : SVSCamCancelableBaseActivity(), CamEditPlayerLayoutHelperInterface {

    override val binding: ActivityCameraEditBinding by lazy {
        ActivityCameraEditBinding.inflate(layoutInflater)
    }
    override val playerPlayerStatusListener by lazy { createPlayerEventListener() }
    override var shouldPlayerPlaying = false
    override val camViewModel get() = viewModel
    override val loadingProvider: CamViewModel get() = camViewModel
    /**
     * The finishing action is labelled with the common apply string.
     */
    override val finishStringId: Int = R.string.common_apply

    override fun onCreate(savedInstanceState: Bundle?) {
        super<SVSCamCancelableBaseActivity>.onCreate(savedInstanceState)
        // The cancelable base's onCreate runs first, and the helper's edit-button setup runs after
        // it.
        super<CamEditPlayerLayoutHelperInterface>.onCreate(savedInstanceState)
    }
}
