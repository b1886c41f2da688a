/*
 * Hosts CamStreamProfileFragment under a blocking loading indicator and saves the stream profile
 * when the user completes the edit.
 */
package com.zalvono.dscam.cameraedit

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamCancelableBaseActivity

/**
 * Edits one stream profile (resolution, frame rate, bitrate) chosen on the video format screen.
 */
class CamStreamProfileActivity : SVSCamCancelableBaseActivity() {
    override val viewModel: CamStreamProfileViewModel by viewModels()
    override val titleResId = R.string.stream_profile
    override val isLoadingBlocking = true
    override val childFragmentClass = CamStreamProfileFragment::class.java

    override fun onComplete() {
        // super.onComplete runs only in the success callback. On failure the screen stays open and
        // an alert is shown.
        viewModel.saveStreamProfile(::showSaveError) { super.onComplete() }
    }

    private fun showSaveError() {
        AlertDialog.Builder(this)
            .setMessage(R.string.error_operation_failed)
            .setPositiveButton(R.string.str_ok, null)
            .show()
    }
}
