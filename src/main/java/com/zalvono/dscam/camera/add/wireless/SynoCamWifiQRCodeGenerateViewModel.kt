package com.zalvono.dscam.camera.add.wireless

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.squareup.moshi.adapter
import com.zalvono.dscam.activities.PageForwardHelper
import com.zalvono.svslib.core.util.serializeMoshi
import com.zalvono.svslib.ui.utils.updateField

/**
 * Holds the Wi-Fi the camera is to join (SSID, key, security mode), turns it into the JSON the
 * camera reads from the QR code, and opens [SynoCamWifiQRCodeDisplayActivity] with it.
 */
@OptIn(ExperimentalStdlibApi::class)
open class SynoCamWifiQRCodeGenerateViewModel(
    application: Application
) : AndroidViewModel(application), PageForwardHelper {

    class Factory(
        private val application: Application
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SynoCamWifiQRCodeGenerateViewModel(application) as T
        }
    }

    /** The payloads written into the QR code; their property names are the JSON keys. */
    open class BaseWifiInfo

    private data class WifiInfo(val SSID: String, val Key: String) : BaseWifiInfo()

    private data class WifiSecurityInfo(
        val SSID: String,
        val Key: String,
        val SecurityMode: String
    ) : BaseWifiInfo()

    private val ssidField: MutableLiveData<String> = MutableLiveData("")
    private val wifiPasswordField: MutableLiveData<String> = MutableLiveData("")
    private val securityTypeField: MutableLiveData<SecurityMode> = MutableLiveData(SecurityMode.UNKNOWN)

    val ssid: String get() = ssidField.value ?: ""
    val wifiPassword: String get() = wifiPasswordField.value ?: ""
    val securityType: SecurityMode get() = securityTypeField.value ?: SecurityMode.UNKNOWN

    /**
     * Set by [attach] while each activity is being created (registerForActivityResult needs it),
     * as this ViewModel outlives an activity recreated on rotation.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    fun attach(context: FragmentActivity) {
        resultLauncher =
            context.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // A camera found through the QR code closes this screen with the display's result.
                if (it.resultCode == Activity.RESULT_OK) {
                    context.setResult(Activity.RESULT_OK, it.data)
                    context.finish()
                }
            }
    }

    fun updateSsid(ssid: String) {
        ssidField.updateField(ssid)
    }

    fun updateWifiPassword(password: String) {
        wifiPasswordField.updateField(password)
    }

    fun updateSecurityType(securityType: SecurityMode) {
        securityTypeField.updateField(securityType)
    }

    open fun getQrCodeContent(): String {
        return if (securityType != SecurityMode.UNKNOWN) {
            serializeMoshi.adapter<WifiSecurityInfo>().toJson(
                WifiSecurityInfo(SSID = ssid, Key = wifiPassword, SecurityMode = securityType.value)
            )
        } else {
            serializeMoshi.adapter<WifiInfo>().toJson(WifiInfo(SSID = ssid, Key = wifiPassword))
        }
    }

    fun generateQrCode() {
        goto(SynoCamWifiQRCodeDisplayActivity::class.java) {
            it.putExtra(SynoCamWifiQRCodeDisplayActivity.QRCodeContent, getQrCodeContent())
        }
    }

    override fun onGoto(intent: Intent) {
        resultLauncher.launch(intent)
    }
}
