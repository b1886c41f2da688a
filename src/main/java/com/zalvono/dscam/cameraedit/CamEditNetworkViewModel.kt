/*
 * Holds a camera's editable network settings (IP mode, address, subnet mask, gateway and two DNS
 * servers), each in its own RestorableLiveData. The screen reads them through the observe
 * references and writes them through the update methods. initData seeds all six fields from a
 * Bundle. isAllFieldValid checks static settings before they are sent. launchChangeNetwork first
 * sends the change-IP request to the camera edit API, then, only if that succeeds, saves the new
 * address to the SVS API and writes it into camModel.host.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import android.os.Bundle

import com.zalvono.dscam.cameraedit.CamEditDefine.SynocamIpMode
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.SynoCamEditApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.manager.SynoCamEditApiManager
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveNetworkParam
import com.zalvono.dscam.webapi.param.camera.synocam.SynoCamChangeIpParam
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.isValidIpv4
import com.zalvono.svslib.core.vos.BasicVo
import com.zalvono.svslib.core.vos.cam.SVSCamListVo
import com.zalvono.svslib.ui.bind.RestorableLiveData
import com.zalvono.svslib.ui.utils.updateField


import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zalvono.dscam.webapi.manager.query

class CamEditNetworkViewModel(application: Application) : CamDeviceManagementBaseViewModel(application) {

    private val ipModeField = RestorableLiveData(SynocamIpMode.DHCP)
    private val ipAddressField = RestorableLiveData("")
    private val subnetMaskField = RestorableLiveData("")
    private val defaultGwField = RestorableLiveData("")
    private val primaryDnsField = RestorableLiveData("")
    private val secondaryDnsField = RestorableLiveData("")

    /**
     * True when any one of the six fields reports itself dirty; a single changed field is enough.
     */
    fun isDirty() = ipModeField.isDirty() ||
            ipAddressField.isDirty() || subnetMaskField.isDirty() ||
            defaultGwField.isDirty() || primaryDnsField.isDirty() ||
            secondaryDnsField.isDirty()

    /**
     * Each getter hands out the field's observe method as a function reference, so callers can
     * observe a field without holding the field object.
     */
    val observeIpMode get() = ipModeField::observe
    val observeIpAddress get() = ipAddressField::observe
    val observeSubnetMask get() = subnetMaskField::observe
    val observeDefaultGw get() = defaultGwField::observe
    val observePrimaryDns get() = primaryDnsField::observe
    val observeSecondaryDns get() = secondaryDnsField::observe

    fun isAllFieldValid(): Boolean {
        return if (ipModeField.value == SynocamIpMode.DHCP) true // Skip checking when DHCP
        else listOf(ipAddress, defaultGw, primaryDns, secondaryDns, subnetMask).all(String::isValidIpv4) &&
                // The gateway must be in the same subnet as the IP address
                ipAddress.toIpv4Bits and subnetMask.toIpv4Bits != 0L &&
                ipAddress.toIpv4Bits and subnetMask.toIpv4Bits ==
                defaultGw.toIpv4Bits and subnetMask.toIpv4Bits
    }

    /**
     * A null field value reads as an empty string, so validation and request parameters never
     * receive null.
     */
    private val ipAddress get() = ipAddressField.value ?: ""
    private val defaultGw get() = defaultGwField.value ?: ""
    private val primaryDns get() = primaryDnsField.value ?: ""
    private val secondaryDns get() = secondaryDnsField.value ?: ""
    private val subnetMask get() = subnetMaskField.value ?: ""

    /**
     * A missing IP_MODE key reads as 0 before SynocamIpMode.get. Missing string keys leave a field
     * null. All six values are set before any field is applied, and super.initData runs last.
     */
    override fun initData(camModel: CamModel, bundle: Bundle, callBack: ((Bundle) -> Unit)?) {
        ipModeField.value = SynocamIpMode.get(bundle.getInt(IP_MODE))
        ipAddressField.value = bundle.getString(IP_ADDRESS)
        subnetMaskField.value = bundle.getString(SUBNET_MASK)
        defaultGwField.value = bundle.getString(DEFAULT_GW)
        primaryDnsField.value = bundle.getString(PRIMARY_DNS)
        secondaryDnsField.value = bundle.getString(SECONDARY_DNS)
        ipModeField.apply()
        ipAddressField.apply()
        subnetMaskField.apply()
        defaultGwField.apply()
        primaryDnsField.apply()
        secondaryDnsField.apply()
        super.initData(camModel, bundle, callBack)
    }

    /**
     * The raw Int from the UI is mapped to a SynocamIpMode through SynocamIpMode.get before it is
     * stored.
     */
    fun updateIpMode(ipMode: Int) {
        ipModeField.updateField(SynocamIpMode.get(ipMode))
    }

    fun updateIpAddress(ipAddress: String) {
        ipAddressField.updateField(ipAddress)
    }

    fun updateSubnetMask(subnetMask: String) {
        subnetMaskField.updateField(subnetMask)
    }

    fun updateDefaultGw(defaultGw: String) {
        defaultGwField.updateField(defaultGw)
    }

    fun updatePrimaryDns(primaryDns: String) {
        primaryDnsField.updateField(primaryDns)
    }

    fun updateSecondaryDns(secondaryDns: String) {
        secondaryDnsField.updateField(secondaryDns)
    }

    /**
     * Both requests run on Dispatchers.IO, and the && skips the SVS save whenever the camera
     * change fails. The result is false if either step fails or camModel is null.
     */
    suspend fun launchChangeNetwork(): Boolean {
        setLoading(true)
        var success = false
        withContext(Dispatchers.IO) {
            if (sendChangeNetworkApi() && sendSaveNetworkApi()) {
                success = true
            }
        }
        setLoading(false)
        return success
    }

    /**
     * The DHCP flag comes from the current mode, and the static address fields are sent in either
     * mode. A null response returns false without logging; only a non-null failed response logs an
     * error.
     */
    private suspend fun sendChangeNetworkApi(): Boolean {
        val camModel = camModel ?: return false
        val param = SynoCamChangeIpParam(
            camModel.id, ipModeField.value == SynocamIpMode.DHCP,
            ipAddress, defaultGw,
            primaryDns, secondaryDns,
            subnetMask
        )
        val response = SynoCamEditApiManager.query<BasicVo>(SynoCamEditApiBehavior.CHANGE_IP, param).response
        return if (response?.isSuccess == true) {
            LogUtility.i(tagName, "Successfully changed camera network setting.")
            true
        } else {
            if (response != null) {
                LogUtility.e(tagName, "Failed to change camera network setting.")
            }
            false
        }
    }

    /**
     * The current port and SSL setting of camModel are sent back unchanged, so only the address
     * changes in SVS.
     */
    private suspend fun sendSaveNetworkApi(): Boolean {
        val camModel = camModel ?: return false
        val param = SVSCamSaveNetworkParam(camModel.id, ipAddress, camModel.port, camModel.isConnectionOverSSL)
        val response = SVSCamApiManager.query<SVSCamListVo>(SVSCamApiBehavior.SAVE_NETWORK, param).response
        return if (response?.isSuccess == true) {
            // The model's host is updated only after SVS accepts the address, so the model keeps
            // the old host on failure.
            camModel.host = ipAddress
            LogUtility.i(tagName, "Successfully saved camera network setting to SVS.")
            true
        } else {
            if (response != null) {
                LogUtility.e(tagName, "Failed to change camera network setting.")
            }
            false
        }
    }
}
