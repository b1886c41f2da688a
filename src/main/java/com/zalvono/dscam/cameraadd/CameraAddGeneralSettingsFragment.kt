/*
 * Provides the last step of the camera-add flow, showing the general settings preference screen as
 * its child. Pressing next shows loading, saves the settings for the selected cameras, waits three
 * seconds, and then finishes the activity with an OK result holding the selected camera count.
 */
package com.zalvono.dscam.cameraadd

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.net.DSMApiErrorInfo
import com.zalvono.dscam.net.WebApiException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

class CameraAddGeneralSettingsFragment : CameraAddBaseFragment() {

    override val title: String
        get() = getString(R.string.camera_setting)

    override val nextStepText: String
        get() = getString(com.zalvono.string.R.string.str_done)

    override val childFragment by lazy { CameraAddGeneralSettingsPreferenceFragment() }

    override fun enterNextPage() {
        isLoading = true
        // Any failure clears loading. Only the license-limit error also shows a dialog, and other
        // errors leave the user on this page with no message.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            isLoading = false

            if (throwable is WebApiException && throwable.errorInfo.errorCode == DSMApiErrorInfo.WEBAPI_LICENSE_ERR_REACH_LIMIT.errorCode)
                AlertDialog.Builder(requireContext())
                        .setTitle(R.string.insufficient_license_message_title)
                        .setMessage(DSMApiErrorInfo.WEBAPI_LICENSE_ERR_REACH_LIMIT.resId)
                        .setPositiveButton(R.string.str_ok) { _, _ -> }
                        .show()
        }

        // Runs in the fragment's lifecycle scope, so it is cancelled with the fragment, and
        // exceptions go to the handler above.
        lifecycleScope.launch(exceptionHandler) {
            viewModel.generalSettingViewModel.sendSaveSettingsApi(viewModel.selectedCamera)
            // Loading stays visible for this pause after the save returns, before the activity
            // closes.
            delay(3.seconds)

            isLoading = false
            activity?.run {
                // The result extra holds selectedCameraSize, a count, not the camera data.
                setResult(Activity.RESULT_OK, Intent().putExtra(CameraAddActivity.EXTRA_CAMERA_ADD, viewModel.selectedCameraSize))
                finish()
            }
        }
    }
}
