package com.zalvono.dscam.cameraedit.detection

import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.cameraedit.CamEditPlayerCancelableBaseActivity
import com.zalvono.dscam.cameraedit.showConfirmLostAlert
import kotlinx.coroutines.launch

abstract class CamSmartDetectionBaseActivity : CamEditPlayerCancelableBaseActivity() {

    protected abstract override val viewModel: CamSmartDetectionBaseViewModel

    override fun onComplete() {
        // Saving runs in a coroutine, so super.onComplete runs only after save returns, with
        // loading shown meanwhile.
        lifecycleScope.launch {
            setLoading(true)
            viewModel.save()
            super.onComplete()
        }
    }

    override fun onCancel() {
        // The lost-changes prompt appears only when there are unsaved edits.
        if (viewModel.isDirty()) {
            showConfirmLostAlert {
                super.onCancel()
            }
        } else {
            super.onCancel()
        }
    }
}
