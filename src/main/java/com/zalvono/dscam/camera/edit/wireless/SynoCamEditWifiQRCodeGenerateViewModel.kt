/*
 * Extends the base Wi-Fi QR code view model with a camera account, password and serial number,
 * each held in LiveData. getQrCodeContent reads the inherited ssid, wifiPassword and securityType
 * plus the current account and password, and serializes them to JSON with Moshi. createIntent
 * passes the serial number to the display activity as an extra. Because values are read at call
 * time, the update methods must run before the QR content or intent is built.
 */
package com.zalvono.dscam.camera.edit.wireless

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.squareup.moshi.adapter
import com.zalvono.dscam.camera.add.wireless.SecurityMode
import com.zalvono.dscam.camera.add.wireless.SynoCamWifiQRCodeDisplayActivity
import com.zalvono.dscam.camera.add.wireless.SynoCamWifiQRCodeGenerateViewModel
import com.zalvono.svslib.core.util.serializeMoshi
import com.zalvono.svslib.ui.utils.updateField

class SynoCamEditWifiQRCodeGenerateViewModel(
    application: Application
) : SynoCamWifiQRCodeGenerateViewModel(application) {

    /**
     * All three fields start as empty strings, and the getters below fall back to "" if a value is
     * null, so serialization never receives null.
     */
    private val accountField: MutableLiveData<String> = MutableLiveData("")
    private val passwordField: MutableLiveData<String> = MutableLiveData("")
    private val snField: MutableLiveData<String> = MutableLiveData("")

    /** Exposes LiveData.observe as a function reference: (owner, observer). */
    val observeAccount get() = accountField::observe
    /**
     * Only account and password are observable; the serial number can only be read through
     * serialNumber.
     */
    val observePassword get() = passwordField::observe

    val account: String get() = accountField.value ?: ""
    val password: String get() = passwordField.value ?: ""
    val serialNumber: String get() = snField.value ?: ""

    @OptIn(ExperimentalStdlibApi::class)
    override fun getQrCodeContent(): String {
        // The security mode is only included when it is known
        return if (securityType != SecurityMode.UNKNOWN) {
            // A known mode produces an object with five properties: SSID, Key, SecurityMode (from
            // securityType.value), Account and Password.
            serializeMoshi.adapter<WifiSecurityAuthInfo>().toJson(
                WifiSecurityAuthInfo(
                    SSID = ssid,
                    Key = wifiPassword,
                    SecurityMode = securityType.value,
                    Account = account,
                    Password = password
                )
            )
        } else {
            // With UNKNOWN the SecurityMode property is left out entirely, giving four properties
            // rather than an empty mode.
            serializeMoshi.adapter<WifiAuthInfo>().toJson(
                WifiAuthInfo(
                    SSID = ssid,
                    Key = wifiPassword,
                    Account = account,
                    Password = password
                )
            )
        }
    }

    /**
     * The new value is used the next time getQrCodeContent is called.
     */
    fun updateAccount(account: String) {
        accountField.updateField(account)
    }

    fun updatePassword(password: String) {
        passwordField.updateField(password)
    }

    fun updateSerialNumber(sn: String) {
        snField.updateField(sn)
    }

    /**
     * The base intent is kept and the serial number is added; if updateSerialNumber was never
     * called, the extra is "".
     */
    override fun createIntent(target: Class<out Activity>): Intent {
        return super.createIntent(target).apply {
            putExtra(SynoCamWifiQRCodeDisplayActivity.CamSerialNumber, serialNumber)
        }
    }

    @Suppress("unchecked_cast")
    class Factory(
        private val application: Application
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored, so every request returns a new instance of this view model.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val synoCamQRCodeGenerateViewModel =
                    SynoCamEditWifiQRCodeGenerateViewModel(application)
            return synoCamQRCodeGenerateViewModel as T
        }
    }

    /**
     * These private shapes exist only to be serialized, and their property names become the JSON
     * keys.
     */
    private data class WifiAuthInfo(
        val SSID: String,
        val Key: String,
        val Account: String,
        val Password: String
    ) : SynoCamWifiQRCodeGenerateViewModel.BaseWifiInfo()

    private data class WifiSecurityAuthInfo(
        val SSID: String,
        val Key: String,
        val SecurityMode: String,
        val Account: String,
        val Password: String
    ) : SynoCamWifiQRCodeGenerateViewModel.BaseWifiInfo()
}
