/*
 * Shows a QR code encoded from the launching intent's string extra and keeps the screen on at full
 * brightness while it is displayed. Cameras reported on the view model's flow are handled
 * according to the mode. In edit mode, which is set by a non-empty serial extra, only a matching
 * camera ends the screen. Otherwise each reported camera is announced in a snackbar. The view
 * model is attached before its flow is collected, and the completion result comes from the view
 * model.
 */
package com.zalvono.dscam.camera.add.wireless

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import androidmads.library.qrgenearator.QRGEncoder
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.ActivityQrcodeDisplayBinding
import com.zalvono.dscam.models.SynoCamCandidate
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.ui.component.activity.SVSCancelableActivity
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.setContentClickable
import com.zalvono.svslib.ui.utils.svsSnackbar
import kotlinx.coroutines.launch

class SynoCamWifiQRCodeDisplayActivity : SVSCancelableActivity() {

    companion object {
        /**
         * Extra keys under which callers pass the QR payload and, when editing, the camera serial.
         */
        const val QRCodeContent = "qrcode_content"
        const val CamSerialNumber = "synocamSerialNumber"
    }

    private val viewModel: SynoCamWifiQRCodeDisplayViewModel by viewModels {
        SynoCamWifiQRCodeDisplayViewModel.Factory(application)
    }

    override val binding: ActivityQrcodeDisplayBinding by lazy {
        ActivityQrcodeDisplayBinding.inflate(layoutInflater)
    }

    override val titleResId = R.string.qrcode_display_title

    private val qrCodeContent: String by lazy {
        // A missing extra becomes an empty string, which is still passed to the encoder.
        intent.getStringExtra(QRCodeContent).orEmpty()
    }

    // Serial Number of the camera if from Edit
    private val serialNumber: String by lazy {
        intent.getStringExtra(CamSerialNumber).orEmpty()
    }

    /**
     * Edit mode depends only on whether the serial extra is non-empty; an absent extra counts as
     * add mode.
     */
    private val isEditMode: Boolean by lazy {
        !TextUtils.isEmpty(serialNumber)
    }

    override val finishStringId: Int by lazy {
        // Edit mode replaces the base finish string id with -1; add mode keeps the inherited
        // value.
        if (isEditMode) -1 else super.finishStringId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attach runs before the flow collection started at the end of onCreate.
        viewModel.attach(this)

        if (isEditMode) {
            binding.editWifiByQrcodeHint.isVisible = true
        }

        displayQRCode()

        binding.qrcodeDisplayHint.apply {
            setContentClickable()
            text = synoStr(
                R.string.qrcode_display_hint,
                this@SynoCamWifiQRCodeDisplayActivity,
                SVSUiUtils.createClickableLink(this@SynoCamWifiQRCodeDisplayActivity, R.string.qrcode_display_help_button) {
                    SynoUtils.startActivityWithFlag(
                        tagName,
                        this@SynoCamWifiQRCodeDisplayActivity,
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://help.example/wifi-qrcode-faq")
                        )
                    )
                }
            )
        }

        binding.buttonTips.setOnClickListener {
            SynoCamWifiQRCodeTipWindow(this).showPopupWindow()
        }

        // Keeping the screen on stops the display from timing out while the camera scans the code.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Collection is bound to lifecycleScope, so it ends when the activity is destroyed; every
        // emitted candidate goes to handleOnSynoCamFound.
        lifecycleScope.launch { viewModel.synoCamFindFlow.collect { handleOnSynoCamFound(it) } }
    }

    override fun onResume() {
        super.onResume()

        // Brightness is set again on every resume, and it changes only this window's attributes.
        maximizeScreenBrightness()
    }

    override fun initActionBar() {
        super.initActionBar()
    }

    override fun createCompleteResult(): Intent {
        return viewModel.getConnectedResult()
    }

    private fun maximizeScreenBrightness() {
        window.attributes = window.attributes.apply {
            screenBrightness = 1.0f
        }
    }

    private fun displayQRCode() {
        val qrEncoder = QRGEncoder(qrCodeContent, "TEXT_TYPE", 1000)
        // The encoder's light and dark colours come from theme resources, so the code's contrast
        // depends on those two colours.
        qrEncoder.setColorWhite(getColor(com.zalvono.svslib.ui.R.color.C1))
        qrEncoder.setColorBlack(getColor(R.color.windowBackground))
        binding.qrcode.setImageBitmap(qrEncoder.bitmap)
    }

    internal fun handleOnSynoCamFound(result: SynoCamCandidate) {
        if (isEditMode) {
            // In edit mode a candidate with a different serial is ignored and the screen stays
            // open.
            if (result.serialNumber == serialNumber) {
                onComplete()
            }
        } else {
            showNewSynoCam(result)
        }
    }

    private fun showNewSynoCam(result: SynoCamCandidate) {
        binding.root.svsSnackbar {
            // The icon and model name are taken from the model derived from the candidate's serial
            // number.
            bitmap = result.modelFromSn.getIcon(this@SynoCamWifiQRCodeDisplayActivity)
            message = result.modelFromSn.let { it ->
                synoStr(
                    R.string.wifi_cam_add_hint,
                    this@SynoCamWifiQRCodeDisplayActivity,
                    "Acme ${it.modelName} - ${result.serialNumber}"
                ).toString()
            }
        }.showWithVibration(-1)
    }

}
