package com.zalvono.dscam.cameraedit.detection

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditPlayerCancelableBaseActivity
import com.zalvono.dscam.cameraedit.showConfirmLostAlert
import kotlinx.coroutines.launch

abstract class CamSmartDetectionBaseActivity : CamEditPlayerCancelableBaseActivity() {

    protected abstract override val viewModel: CamSmartDetectionBaseViewModel

    override fun onComplete() {
        // Saving runs in a coroutine, so super.onComplete runs only after the save succeeds, with
        // loading shown meanwhile; a refused or failed save keeps the page open and says so.
        lifecycleScope.launch {
            setLoading(true)
            viewModel.save(::showSaveError) { super.onComplete() }
        }
    }

    private fun showSaveError() {
        setLoading(false)
        AlertDialog.Builder(this)
            .setMessage(R.string.error_operation_failed)
            .setPositiveButton(R.string.str_ok, null)
            .show()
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
