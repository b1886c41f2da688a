/*
 * Hosts CameraAddManualFragment so cameras can be entered by IP. On completion it refreshes that
 * fragment, then checks the input in CameraAddManualViewModel. Invalid or duplicate entries show
 * an error dialog; otherwise the base completion runs and returns the camera list as JSON.
 * Cancelling after any edit asks for confirmation first.
 */
package com.zalvono.dscam.cameraadd

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.activity.viewModels
import com.squareup.moshi.adapter
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.svslib.core.util.serializeMoshi
import com.zalvono.svslib.ui.component.activity.SVSCancelableActivity

class CameraAddManualActivity : SVSCancelableActivity() {

    companion object {
        const val AddByIPRequestCode = 10002
        /**
         * Intent extra key read by isWirelessOnly, which is false when the extra is absent.
         */
        const val AddForWireless = "synocamWireless"
    }

    override val titleResId = R.string.add_manually
    override val finishStringId: Int = R.string.str_add
    override val isLoadingBlocking: Boolean = true
    override val childFragmentClass: Class<CameraAddManualFragment> = CameraAddManualFragment::class.java

    private val viewModel: CameraAddManualViewModel by viewModels()
    val isWirelessOnly by lazy { intent.getBooleanExtra(AddForWireless, false) }

    override fun onComplete() {
        (supportFragmentManager.fragments.getOrNull(0) as? CameraAddManualFragment)?.refresh()
        if (!viewModel.isAllInfoValid() || viewModel.isAnyDuplicate()) {
            (childFragment as? CameraAddManualFragment)?.emptyIsError = true
            showInputErrorDialog()
        } else {
            super.onComplete()
        }
    }

    override fun createCompleteResult(): Intent = run {
        // The hash set removes entries equal under SynoCamInfo equality before Moshi serializes
        // the list, so list order may not match input order.
        val camInfoListJson = viewModel.camInfoList.toHashSet().toList().let { serializeMoshi.adapter<List<SynoCamInfo>>().toJson(it) }
        return Intent().putExtra(CameraAddViewModel.CAM_INFO, camInfoListJson)
    }

    override fun onCancel() {
        // With no edits nothing is lost, so it leaves without asking.
        if (!viewModel.hasEdited) {
            super.onCancel()
            return
        }

        // Not cancelable, so the user must choose; OK runs the base cancel and Cancel stays on the
        // page.
        AlertDialog.Builder(this)
            .setTitle(R.string.quit_enter_ip)
            .setMessage(R.string.leave_enter_ip_page_warning)
            .setPositiveButton(R.string.str_ok) { _, _ -> super.onCancel() }
            .setNegativeButton(R.string.str_cancel, null)
            .setCancelable(false)
            .show()
    }
    /**
     * Not cancelable, so the user must press OK to close the dialog and correct the input.
     */
    private fun showInputErrorDialog(): AlertDialog = AlertDialog.Builder(this)
        .setTitle(com.zalvono.string.R.string.error)
        .setMessage(R.string.format_err_warning)
        .setPositiveButton(R.string.str_ok, null)
        .setCancelable(false)
        .show()

}
