/*
 * Runs the flow for changing a camera's Wi-Fi settings over Bluetooth: it tracks Bluetooth
 * availability, searches for the camera, then punches the new credentials into it and tests the
 * connection. The page view model drives the step, the Bluetooth state, the empty-state flag and
 * the scan result, and this activity collects those flows to update the title, child fragment and
 * empty-state views. The config view model supplies the account and password through its flows'
 * replay caches, and its shouldTerminateWizard flag ends the activity. A connection test runs on a
 * plain test view model only after a punch returns a result.
 */
package com.zalvono.dscam.cameraedit

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamBaseActivity
import com.zalvono.dscam.camera.add.CamAddTestConnectionViewModel
import com.zalvono.dscam.camera.add.wireless.BleStateProvider.BleState
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamConfigUseCase
import com.zalvono.dscam.camera.edit.wireless.SynoCamEditWifiQRCodeGenerateActivity
import com.zalvono.dscam.databinding.AnimatedLoadingBinding
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.bleconnector.BleScanner
import com.zalvono.svslib.bleconnector.isSynoCamConnectedToWifi
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.ui.databinding.EmptyStyleLayoutBinding
import com.zalvono.svslib.ui.databinding.SimpleActivityBinding
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.setContentClickable
import com.zalvono.sylibx.webapi.extension.require
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CamEditWifiConnectionActivity : SVSCamBaseActivity() {
    /**
     * The loading view is inflated on first use.
     */
    private val loadingBindingLazy: Lazy<AnimatedLoadingBinding> = lazy { AnimatedLoadingBinding.inflate(layoutInflater) }
    override val loadingBinding: AnimatedLoadingBinding by loadingBindingLazy

    /**
     * Message the base class uses while loading is blocking, which this class reports once a scan
     * result exists.
     */
    override var blockingLoadingMessageResId: Int = com.zalvono.svslib.core.R.string.common_connecting

    override val viewModel: CamEditWifiConnectionPageViewModel by viewModels {
        CamEditWifiConnectionPageViewModel.provideFactory(this)
    }

    /**
     * Blocking only after a camera has been found, so the Bluetooth search phase counts as
     * non-blocking loading.
     */
    override val isLoadingBlocking: Boolean get() {
        return viewModel.scanResult != null
    }

    private val emptyBinding: EmptyStyleLayoutBinding
        get() = (binding as SimpleActivityBinding).emptyStyleView

    /**
     * Built directly rather than through viewModels, so each activity instance gets its own test
     * view model; it is used only inside doTestConnection.
     */
    private val testConnectionViewModel = CamAddTestConnectionViewModel(
            MutableSharedFlow()
    )

    /**
     * The factory runs lazily on first access, so viewModel.camModel is read then rather than at
     * construction.
     */
    private val configViewModel by viewModels<SynoCamWifiEditConfigViewModel> {
        SynoCamWifiEditConfigViewModel.Factory(this, viewModel.camModel.require())
    }

    companion object {
        const val DO_PUNCH = "DO_PUNCH"
    }

    /**
     * The child fragment follows the current step; with no step, there is no fragment class.
     */
    override val childFragmentClass: Class<out Fragment>? get() = viewModel.stepFlow.value?.fragmentClass

    override fun showNonBlockingLoadingProgressBar() {
        super.showNonBlockingLoadingProgressBar()
        prepareAnimateLoading(true)
    }

    override fun dismissLoadingProgressBar() {
        super.dismissLoadingProgressBar()
        prepareAnimateLoading(false)
    }

    /**
     * Swaps the two palette colors between background and foreground: loading uses C20 as
     * background and C16 for text, and the idle state uses the reverse. The action bar, loading
     * root, status bar and navigation bar all take the same background so the loading screen reads
     * as one surface.
     */
    private fun prepareAnimateLoading(isLoading: Boolean) {
        val loadingBgColor = getColor(if (isLoading) com.zalvono.svslib.ui.R.color.C20 else com.zalvono.svslib.ui.R.color.C16)
        val loadingTextColor = getColor(if (isLoading) com.zalvono.svslib.ui.R.color.C16 else com.zalvono.svslib.ui.R.color.C20)


        supportActionBar?.apply {
            // The back arrow is tinted with the text color so it stays visible on the swapped
            // background.
            AppCompatResources.getDrawable(this@CamEditWifiConnectionActivity, com.zalvono.sylibx.switchaccount.core.R.drawable.abc_ic_ab_back_material)?.run {
                setTint(loadingTextColor)
                setHomeAsUpIndicator(this)
            }
            setDisplayShowTitleEnabled(!isLoading)
            setBackgroundDrawable(ColorDrawable(loadingBgColor))
        }


        window.apply {
            loadingBinding.root.setBackgroundColor(loadingBgColor)
            statusBarColor = loadingBgColor
            // Light navigation-bar icons are used only when not loading, to match the idle
            // background.
            WindowCompat.getInsetsController(this, decorView).isAppearanceLightNavigationBars = !isLoading
            navigationBarColor = loadingBgColor
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every back action, including the OK button of the error dialogs, cancels the result and
        // removes the whole task instead of returning to an earlier step.
        onBackPressedDispatcher.addCallback {
            setResult(RESULT_CANCELED)
            finishAndRemoveTask()
        }

        loadingBinding.loadingTitle.visibility = View.VISIBLE
        // Falls back to an empty name when no camera model is set.
        loadingBinding.loadingTitle.text = synoStr(R.string.searching_cam_via_bluetooth, this, (viewModel.camModel?.name ?: ""))
        loadingBinding.loadingTitle.setTextColor(getColor(com.zalvono.svslib.ui.R.color.C16))

        // Both texts later hold links built with createClickableLink.
        emptyBinding.emptyStyleExtraText.setContentClickable()
        emptyBinding.emptyStyleFooterExtraText.setContentClickable()

        emptyBinding.emptyStyleTextTitle.visibility = View.VISIBLE
        emptyBinding.emptyStyleText.visibility = View.VISIBLE
        emptyBinding.emptyStyleExtraText.visibility = View.VISIBLE


        lifecycleScope.launch {
            // Null steps are ignored; each real step resets the title and reloads the child
            // fragment from childFragmentClass, and the punch step also starts doPunch.
            viewModel.stepFlow.collect { step ->
                if (step == null) return@collect
                setTitle(step.titleResId)
                loadChildFragment(null)
                if (step == CamEditWifiConnectionPageViewModel.EditWifiStep.PUNCH_PROCESSING) {
                    doPunch()
                }
            }
        }

        lifecycleScope.launch {
            // Only the change is used; the current Bluetooth state is re-read so the empty view
            // matches both flows.
            viewModel.isEmptyFlow.collect {
                updateEmptyStyle(viewModel.bleState.value)
            }
        }

        lifecycleScope.launch {
            viewModel.bleState.collect { state ->
                updateEmptyStyle(state)
                // The camera is searched for once Bluetooth can be used.
                if (state == BleState.Normal && viewModel.scanResult == null) {
                    viewModel.searchCam(this@CamEditWifiConnectionActivity)
                }
            }
        }

        lifecycleScope.launch {
            // Only true values end the activity; it is set after the QR-code page returns OK.
            configViewModel.shouldTerminateWizard.filter { it }.collect {
                finish()
            }
        }

        // Request code 5 is matched in onRequestPermissionsResult to refresh the Bluetooth state.
        if (!BleScanner.isAllBlePermissionGranted(this)) {
            requestPermissions(BleScanner.getBluetoothPermissions(), 5)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checks Bluetooth on every return, which picks up changes made in system settings or
        // the enable dialog opened from the empty view.
        viewModel.updateBleState(this)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 5) {
            viewModel.updateBleState(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Matches the request code used when the QR-code page is started from the empty-view
            // footer link.
            10001 -> {
                if (resultCode == RESULT_OK) {
                    configViewModel.shouldTerminateWizard.update { true }
                }
            }
        }
    }

    private fun updateEmptyStyle(bleState: BleState) {
        // The footer and its link appear only in the Normal state and only when the page is not
        // opened for punching.
        emptyBinding.emptyStyleFooterText.visibility = when {
            bleState == BleState.Normal && !viewModel.isOpenForPunch -> View.VISIBLE
            else -> View.GONE
        }
        emptyBinding.emptyStyleFooterExtraText.visibility = when {
            bleState == BleState.Normal && !viewModel.isOpenForPunch -> View.VISIBLE
            else -> View.GONE
        }
        when (bleState) {
            // Missing permission links to this app's system details page, where permissions are
            // granted.
            BleState.NoPermission -> {
                emptyBinding.emptyStyleImage.setImageResource(R.drawable.img_bluetooth_error)
                emptyBinding.emptyStyleTextTitle.text = getString(R.string.bluetooth_no_permission)
                emptyBinding.emptyStyleText.text = getString(R.string.bluetooth_no_permission_hint)
                emptyBinding.emptyStyleExtraText.text = SVSUiUtils.createClickableLink(
                        text = getString(com.zalvono.sylib.core.R.string.settings),
                        clickListener = {
                            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + App.getContext().packageName)))
                        },
                )
            }

            // Bluetooth off and no BLE share the same screen, whose link asks the system to turn
            // Bluetooth on.
            BleState.Off, BleState.NoBLE -> {
                emptyBinding.emptyStyleImage.setImageResource(R.drawable.img_bluetooth_error)
                emptyBinding.emptyStyleTextTitle.text = getString(R.string.bluetooth_not_enable_desc)
                emptyBinding.emptyStyleText.text = getString(R.string.bluetooth_not_enable_hint)
                emptyBinding.emptyStyleExtraText.text = SVSUiUtils.createClickableLink(
                        text = getString(com.zalvono.string.R.string.settings),
                        clickListener = {
                            startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                        },
                )
            }

            BleState.Normal -> {
                emptyBinding.emptyStyleImage.setImageResource(R.drawable.img_no_found_camera)
                emptyBinding.emptyStyleTextTitle.text = getString(R.string.bluetooth_not_found_title)
                emptyBinding.emptyStyleText.text = getString(R.string.bluetooth_not_found_hint)
                // Retry starts a new search in the activity's scope, even if a scan result already
                // exists.
                emptyBinding.emptyStyleExtraText.text = SVSUiUtils.createClickableLink(
                        text = getString(R.string.retry),
                        clickListener = {
                            lifecycleScope.launch {
                                viewModel.searchCam(this@CamEditWifiConnectionActivity)
                            }
                        },
                )
                emptyBinding.emptyStyleFooterText.text = getString(R.string.cannot_find_device)
                emptyBinding.emptyStyleFooterExtraText.text = SVSUiUtils.createClickableLink(
                        this,
                        R.string.wifi_qrcode_welcome_page_title,
                        clickListener = {
                            val camModel = viewModel.camModel ?: return@createClickableLink
                            val serialNumber = camModel.serialNumber ?: return@createClickableLink
                            val intent = Intent(this, SynoCamEditWifiQRCodeGenerateActivity::class.java).apply {
                                putExtra("synocamSerialNumber", serialNumber)
                            }
                            SynoUtils.startActivityForResultWithFlag(
                                    tagName,
                                    this,
                                    intent,
                                    10001
                            )
                        },

                        )
            }
        }
    }

    internal fun doPunch() {
        // Loading is set before any check; with no scan result, nothing else happens and loading
        // stays on.
        setLoading(true)
        viewModel.scanResult?.let { scanResult ->
            if (scanResult.isSynoCamConnectedToWifi()) {
                showPunchConfirmDialog()
            } else {
                showWifiNotConnectedDialog()
            }
        }
    }

    private fun doTestConnection(camModel: CamModel, punchResult: SynoWifiCamConfigUseCase.SynocamPunchResult): Job {
        // Any exception in the test is logged and leads to the punch-failed dialog through this
        // handler.
        return lifecycleScope.launch(CoroutineExceptionHandler { _, e ->
            LogUtility.e(tagName, "Punch failed", e)
            showPunchFailedDialog()
        }) {
            // The test model copies the camera's host, port and SSL setting, takes the punch
            // result's details, and keeps the camera's vendor and model.
            val camAddModel = CamAddModel.create().apply {
                host = camModel.host
                port = camModel.port
                isConnectionOverSSL = camModel.isConnectionOverSSL

                applyPunchInfo(punchResult)

                vendor = camModel.vendor
                deviceModel = camModel.deviceModel
            }

            testConnectionViewModel.doTestConnection(mapOf(camAddModel.id to camAddModel))

            // isConnectable is read only after the test call returns. On failure the punch is
            // closed with the same credentials before the error is shown; on success the result is
            // saved and the page closes.
            if (!camAddModel.isConnectable) {
                // Expects both credential flows to hold a replayed value; an empty cache throws,
                // which ends in the punch-failed dialog.
                val account = configViewModel.accountFlow.replayCache[0]
                val password = configViewModel.passwordFlow.replayCache[0]
                viewModel.closePunch(this@CamEditWifiConnectionActivity, account, password)
                // Stops here if the scope was cancelled while the punch was being closed, so no
                // dialog opens on a destroyed activity.
                ensureActive()
                showTestConnectFailedDialog()
            } else {
                viewModel.savePunchResult(punchResult)
                finish()
            }
        }
    }

    private fun showPunchConfirmDialog() {
        AlertDialog.Builder(this).apply {
            setMessage(R.string.synocam_edit_punch_confirm)
            setPositiveButton(com.zalvono.string.R.string.str_ok) { _, _ ->
                lifecycleScope.launch {
                    try {
                        // Any failure in this block, including a missing camera model, an empty
                        // credential cache or a null punch result, is caught below and shown as a
                        // punch failure.
                        val camModel = viewModel.camModel!!
                        val account = configViewModel.accountFlow.replayCache[0]
                        val password = configViewModel.passwordFlow.replayCache[0]
                        val punchResult = viewModel.doPunch(this@CamEditWifiConnectionActivity, account, password)
                        punchResult?.let {
                            doTestConnection(camModel, punchResult) ?: throw RuntimeException("Punch failed")
                        } ?: throw RuntimeException("Punch failed")
                    } catch (e: Exception) {
                        LogUtility.e(tagName, "Punch failed", e)
                        // A cancellation caught here is rethrown by ensureActive, so the failure
                        // dialog appears only while the scope is still active.
                        ensureActive()
                        showPunchFailedDialog()
                    }
                }
            }
            // Cancelling the punch closes the page with finish, without the cancelled result set
            // by the back callback.
            setNegativeButton(com.zalvono.string.R.string.str_cancel) { _, _ -> finish() }

            // Not cancelable, so the user must choose OK or Cancel.
            setCancelable(false)
        }.show()
    }

    private fun showWifiNotConnectedDialog() = showErrorLeaveDialog(R.string.synocam_edit_punch_wifi_not_connected)

    private fun showPunchFailedDialog() = showErrorLeaveDialog(R.string.synocam_edit_punch_failed)

    private fun showTestConnectFailedDialog() = showErrorLeaveDialog(R.string.synocam_edit_punch_test_connection_failed)

    /**
     * Every error dialog leaves through the back dispatcher, so it ends the same way as the back
     * callback: a cancelled result and the task removed.
     */
    private fun showErrorLeaveDialog(@StringRes msgId: Int) = AlertDialog.Builder(this).apply {
        setMessage(msgId)
        setPositiveButton(R.string.str_ok) { _, _ ->
            onBackPressedDispatcher.onBackPressed()
        }
        setCancelable(false)
    }.show()
}
