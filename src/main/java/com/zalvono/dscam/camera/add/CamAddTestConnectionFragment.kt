package com.zalvono.dscam.camera.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.TestConnectionUIHelper
import com.zalvono.dscam.cameraadd.CameraAddBaseFragment
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

class CamAddTestConnectionFragment : CameraAddBaseFragment() {

    override val title: CharSequence = ""

    override val nextStepText: CharSequence
        get() = getString(R.string.str_next)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return TestConnectionUIHelper.createTestConnectionView(requireContext())
    }

    private var isFlowStarted = false

    override fun onDestroyView() {
        super.onDestroyView()
        isFlowStarted = false
    }

    override fun onResume() {
        super.onResume()
        // This runs on the first resume after the view is created, so the connection checks and
        // the punch prompt repeat each time the page's view is created again.
        if (isFlowStarted) return
        isFlowStarted = true
        lifecycleScope.launch {
            // clear earlier errors first, then test the connections
            prepareCameras()
            checkCameraConnections(this@CamAddTestConnectionFragment)
            // cameras that are not connectable are checked for a punch
            val needDoPunchList = viewModel.selectedCamera.filter {
                !it.isConnectable
            }.map {
                async { checkPunch(it) }
            }.awaitAll().filterNotNull()
            // If no camera needs a punch, the flow moves straight to the next page.
            if (needDoPunchList.isNotEmpty()) {
                showPunchConfirmDialog(
                    isAllTestConnectionFailed = viewModel.selectedCamera.all {
                        !it.isConnectable
                    },
                    needDoPunchList
                )
            } else viewModel.nextPage()
        }
    }

    /** Tests the connection of the selected cameras that have not been tested yet. */
    private suspend fun checkCameraConnections(fragment: CameraAddBaseFragment) {
        fragment.viewModel.testConnectionViewModel.updateCamConnectivity()
    }

    /** Clears the error a camera kept from an earlier test, before it is tested again. */
    private fun prepareCameras() {
        viewModel.testConnectionViewModel.toPerformTestConnectionCamFlow.value.forEach { it.error = null }
    }

    /** Gives the camera back when a punch can open it, null otherwise. */
    private fun checkPunch(cam: CamAddModel): CamAddModel? = cam.takeIf { it.canDoPunch() }

    /** Tests the cameras whose punch succeeded again, then moves on as after a full success. */
    private suspend fun continuePartialPunch(fragment: CamAddTestConnectionFragment, list: List<CamAddModel>) {
        fragment.doTestConnectionAfterPunch(list)
        fragment.viewModel.nextPage()
    }

    private fun doWifiCamPunch(needDoPunchList: List<CamAddModel>) {
        lifecycleScope.launch {
            val result =
                viewModel.testConnectionViewModel.doPunch(this@CamAddTestConnectionFragment, requireContext(), needDoPunchList)
            // Each result pairs a camera with its punch state, and only SUCCESS counts.
            val punchSuccessList = result.filter {
                it.second == SynoWifiCamServicesDefine.SynocamPunchState.SUCCESS
            }.map { it.first }
            // all punch fail
            if (punchSuccessList.isEmpty()) {
                showPunchFailedDialog()
            } else if (punchSuccessList.size != needDoPunchList.size) {
                showPunchPartialFailedDialog(punchSuccessList)
            } else {
                // all punch success, continue doing test connection
                doTestConnectionAfterPunch(punchSuccessList)
                viewModel.nextPage()
            }
        }
    }

    private suspend fun doTestConnectionAfterPunch(needDoTestConnectionList: List<CamAddModel>) {
        val idCamAddModelMap = needDoTestConnectionList.associateBy { it.id }
        val testConnectionViewModel = viewModel.testConnectionViewModel
        testConnectionViewModel.doTestConnection(idCamAddModelMap)

        // close the punch of cameras whose connection test failed
        val needClosePunchList = needDoTestConnectionList.filter {
            !it.isConnectable
        }
        // This avoids a closePunch call when every camera connected.
        if (needClosePunchList.isEmpty()) return
        testConnectionViewModel.closePunch(this, requireContext(), needClosePunchList)
        needClosePunchList.forEach { cam ->
            cam.restoreOriginConnectionInfo()
        }
    }

    private fun showPunchConfirmDialog(
        isAllTestConnectionFailed: Boolean,
        list: List<CamAddModel>
    ) {
        val messageId =
            if (isAllTestConnectionFailed) R.string.synocam_punch_confirm else R.string.synocam_punch_confirm_partial
        AlertDialog.Builder(requireContext())
            .setMessage(messageId)
            .setPositiveButton(R.string.str_ok) { _, _ ->
                doWifiCamPunch(list)
            }
            .setNegativeButton(R.string.str_cancel) { _, _ ->
                viewModel.nextPage()
            }
            .setCancelable(false)
            .show()
    }

    private fun showPunchPartialFailedDialog(list: List<CamAddModel>) {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.synocam_punch_partial_failed)
            .setPositiveButton(R.string.str_ok) { _, _ ->
                lifecycleScope.launch {
                    // Only the cameras whose punch succeeded are passed on.
                    continuePartialPunch(this@CamAddTestConnectionFragment, list)
                }
            }
            .setCancelable(false)
            .show()
    }

    private fun showPunchFailedDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.synocam_punch_failed)
            .setPositiveButton(R.string.str_ok) { _, _ ->
                viewModel.nextPage()
            }
            .setCancelable(false)
            .show()
    }
}
