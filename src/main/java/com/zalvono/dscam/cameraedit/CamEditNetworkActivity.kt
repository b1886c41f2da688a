/*
 * Hosts the network edit fragment. Apply first validates the fields, then runs the network change
 * in lifecycleScope and completes only if it succeeds, otherwise showing an error dialog. Cancel
 * asks for confirmation when the view model has unsaved changes, and the completion result carries
 * CLOSE_WIZARD set to true.
 */
package com.zalvono.dscam.cameraedit

import android.content.Intent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamCancelableBaseActivity
import kotlinx.coroutines.launch

class CamEditNetworkActivity : SVSCamCancelableBaseActivity() {
    override val childFragmentClass: Class<CamEditNetworkFragment> = CamEditNetworkFragment::class.java
    override val loadingProvider: CamEditNetworkViewModel
        get() = viewModel

    override val viewModel: CamEditNetworkViewModel by viewModels()
    override val titleResId: Int
        get() = R.string.edit_network
    override val isLoadingBlocking: Boolean
        get() = true
    override val finishStringId: Int
        get() = R.string.common_apply

    override fun onComplete() {
        // Invalid fields stop here with an alert, so launchChangeNetwork never runs on fields that
        // failed validation.
        if (!viewModel.isAllFieldValid()) {
            showInvalidAlert()
            return
        }
        // The change is awaited before super.onComplete, so the activity completes only after it
        // returns successfully.
        lifecycleScope.launch {
            if (viewModel.launchChangeNetwork()) {
                super.onComplete()
            } else {
                // On failure the activity stays open behind a title-only error dialog, so the user
                // can try again.
                AlertDialog.Builder(this@CamEditNetworkActivity)
                    .setTitle(com.zalvono.string.R.string.error)
                    .setPositiveButton(R.string.str_ok, null)
                    .show()
            }
        }
    }

    override fun createCompleteResult(): Intent {
        return super.createCompleteResult().apply {
            this.putExtra(CamDeviceManagementActivity.CLOSE_WIZARD, true)
        }
    }

    override fun onCancel() {
        // With no changes, cancel proceeds at once; otherwise super.onCancel runs only after the
        // user confirms losing the edits.
        if (viewModel.isDirty()) {
            showConfirmLostAlert {
                super.onCancel()
            }
        } else {
            super.onCancel()
        }
    }

    private fun showInvalidAlert(): androidx.appcompat.app.AlertDialog {
        return AlertDialog.Builder(this)
            .setTitle(com.zalvono.string.R.string.error)
            .setMessage(R.string.format_err_warning)
            .setPositiveButton(R.string.str_ok, null)
            .show()
    }
}
