/*
 * Holds the editable state of one camera for the device management screen and writes name and
 * account edits back to it. applyFields copies a settings result into LiveData fields and plain
 * network strings, then registers the save observers once. From then on, each new name or account
 * value launches a coroutine that sends it through the web APIs, then calls apply() or restore()
 * on the field depending on the result. createIntent packs the cached values into intents, which
 * onGoto hands to resultLauncher; the screen must set resultLauncher first. restartCam runs on its
 * own and reports completion through a callback.
 */
package com.zalvono.dscam.cameraedit

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zalvono.dscam.cameraadd.CamAddDefine
import com.zalvono.dscam.vos.svswebapi.camera.synocam.SynoCamCurrentSettingsVo
import com.zalvono.dscam.webapi.SVSCamApiBehavior
import com.zalvono.dscam.webapi.SynoCamEditApiBehavior
import com.zalvono.dscam.webapi.manager.SVSCamApiManager
import com.zalvono.dscam.webapi.manager.SynoCamEditApiManager
import com.zalvono.dscam.webapi.param.camera.SVSCamSimpleIdParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveAccountParam
import com.zalvono.dscam.webapi.param.camera.save.SVSCamSaveNameParam
import com.zalvono.dscam.webapi.param.camera.synocam.SynoCamChangeAccountParam
import com.zalvono.svslib.core.model.SynoCamCredentialModel
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.ui.bind.RestorableLiveData
import com.zalvono.svslib.ui.bind.observeForeverWithoutInitialTrigger
import com.zalvono.svslib.ui.utils.updateField
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.zalvono.dscam.webapi.manager.query

class CamDeviceManagementViewModel(application: Application) : CamDeviceManagementBaseViewModel(application) {
	private val credentialModel = SynoCamCredentialModel()
	/**
	 * These network values are not observed; they are kept only so createIntent can pass them on
	 * to the next screen.
	 */
	private var ipAddress: String = ""
	private var subnetMask: String = ""
	private var defaultGw: String = ""
	private var primaryDns: String = ""
	private var secondaryDns: String = ""
	private val ipModeField = MutableLiveData(CamEditDefine.SynocamIpMode.UNKNOWN)
	private val camNameField = RestorableLiveData(" ")
	private val camAccountField = RestorableLiveData(" ")
	private val currentTimeField = MutableLiveData("")
	private val timeZoneField = MutableLiveData("")
	private val ntpField = MutableLiveData("")
	private val versionField = MutableLiveData("")
	private val wifiSsidField = MutableLiveData("")
	private val passwordEditTimeField = MutableLiveData<Long>()

	// launcher
	var resultLauncher: ActivityResultLauncher<Intent>? = null
	/**
	 * Guards observeSaveLauncher so that repeated applyFields calls register the observers only
	 * once.
	 */
	private var isObserving = false

	fun getIpMode() = ipModeField.value ?: CamEditDefine.SynocamIpMode.UNKNOWN
	fun getCamName() = camNameField.value
	fun getCurrentTime() = currentTimeField.value
	fun getTimeZone() = timeZoneField.value
	fun getVersion() = versionField.value

	val observeCamName get() = camNameField::observe
	val observeCamWifi get() = wifiSsidField::observe
	val observeIpMode get() = ipModeField::observe
	val observeCamAccount get() = camAccountField::observe
	val observeCurrentTime get() = currentTimeField::observe
	val observeTimeZone get() = timeZoneField::observe
	val observePasswordEditTime get() = passwordEditTimeField::observe
	val observeNtp get() = ntpField::observe
	val observeVersion get() = versionField::observe

	fun updateCamName(camName: String?) {
		// A null name returns early, so the field keeps its previous value.
		updateField(camNameField, camName ?: return)
	}

	fun updateCamAccount(camAccount: String) {
		updateField(camAccountField, camAccount)
	}

	override fun applyFields(currentSetting: SynoCamCurrentSettingsVo.SettingResultVo.MiscSettingsVo) {
		super.applyFields(currentSetting)

		currentSetting.date_time?.let {
			// timezoneOffset is in seconds. For example, 19800 gives 5.5 hours and yields
			// "(GMT+5:30) " before the zone name, while -12600 gives -3.5 and prints "(GMT-3:30)
			// ".
			val offsetHours = it.timezoneOffset.toFloat() / 3600.0
			val currentTime = it.currentTime
			val ntpServer = it.ntp.server
			// Whole hours come from truncating with toInt(). The minutes are the fractional part
			// times 60, passed through abs because a negative offset already shows its sign in the
			// hours.
			val timeZoneGmt = (if (offsetHours >= 0) "(GMT+" else "(GMT") + offsetHours.toInt() + ":%02d) "
			val timeZoneValue = String.format(timeZoneGmt + it.time_zone, abs((offsetHours % 1 * 60).toInt()))

			currentTimeField.setValue(currentTime)
			ntpField.setValue(ntpServer)
			timeZoneField.setValue(timeZoneValue)
		}

		// update ssid and ip
		currentSetting.security?.let {
			wifiSsidField.setValue(it.network.essid)
			ipAddress = it.network.ipv4.ip
			subnetMask = it.network.ipv4.subnetMask
			defaultGw = it.network.ipv4.gateway
			primaryDns = it.network.ipv4.dnsServerPrimary
			secondaryDns = it.network.ipv4.dnsServerSecondary
			ipModeField.setValue(it.network.ipMode)

			// The account goes through updateCamAccount, the same method the screen calls for user
			// edits.
			updateCamAccount(it.user.account)
			passwordEditTimeField.setValue(it.user.passwordEditTime)
		}

		// update device name
		updateCamName(camModel?.name)

		// update version
		versionField.setValue(currentSetting.firmware?.version)

		// Called last, after every field holds its loaded value, so those values are set before
		// any save observer exists.
		observeSaveLauncher()
	}

	/**
	 * Checks run in a fixed order and the first failed rule is returned. An account with an
	 * invalid length that is also blacklisted reports INVALID_LENGTH; NONE means all four checks
	 * passed.
	 */
	fun accountError(account: String): CamAddDefine.AccountRulesError {
		credentialModel.setAccount(account)
		if (!credentialModel.isAccountLengthValid) {
			return CamAddDefine.AccountRulesError.INVALID_LENGTH
		}

		if (credentialModel.isAccountBlackListed) {
			return CamAddDefine.AccountRulesError.BLACKLISTED
		}

		if (credentialModel.isAccountSystemReserved) {
			return CamAddDefine.AccountRulesError.SYS_RESERVED
		}

		if (!credentialModel.isAccountCharValid) {
			return CamAddDefine.AccountRulesError.INVALID_CHAR
		}

		return CamAddDefine.AccountRulesError.NONE
	}

	override fun onGoto(intent: Intent) {
		// Does nothing while resultLauncher is null, so the screen must assign it before
		// navigating.
		resultLauncher?.launch(intent)
	}

	override fun createIntent(target: Class<out Activity>): Intent {
		return super.createIntent(target).apply {
			putExtra(CAM_ACCOUNT, camAccountField.value)
			putExtra(CamEditWifiActivity.CAM_WIFI, wifiSsidField.value)
			putExtra(IP_ADDRESS, ipAddress)
			// The IP mode travels as its ordinal, so the receiving screen must read it against the
			// same enum order.
			putExtra(IP_MODE, getIpMode().ordinal)
			putExtra(SUBNET_MASK, subnetMask)
			putExtra(DEFAULT_GW, defaultGw)
			putExtra(PRIMARY_DNS, primaryDns)
			putExtra(SECONDARY_DNS, secondaryDns)
		}
	}

	// region API
	private suspend fun launchChangeCamAccount(account: String): Boolean {
		// Works in two steps: the account is first changed on the camera, then saved on the
		// server. The save is skipped if the change fails, and loading is cleared on both exits.
		setLoading(true)
		if (!sendChangeCamAccountApi(account)) {
			setLoading(false)
			return false
		}

		val isSuccess = sendSaveCamAccountApi(account)
		setLoading(false)
		return isSuccess
	}

	private suspend fun launchChangeCamName(camName: String): Boolean {
		setLoading(true)
		// The name request runs on the IO dispatcher, and the loading flag is reset whatever the
		// result.
		val success = withContext(Dispatchers.IO) { sendSaveCamNameApi(camName) }
		setLoading(false)
		return success
	}

	/**
	 *  Restarts the camera and invokes the callback once the request has finished.
	 */
	fun restartCam(onFinishCallback: () -> Unit): Job {
		return viewModelScope.launch {
			setLoading(true)
			// With no camera there is nothing to restart, but loading is still cleared and the
			// callback still runs, so the caller is not left waiting.
			val camModel = camModel ?: run {
				setLoading(false)
				onFinishCallback()
				return@launch
			}

			val result = SVSCamApiManager.query(SVSCamApiBehavior.RESTART, SVSCamSimpleIdParam(camModel.id))
			// A null response is not logged. On every path past this point, loading is cleared and
			// then the callback runs, whether or not the restart succeeded.
			result.response?.apply {
				if (isSuccess) {
					LogUtility.i(tagName, "Successfully restarted camera.")
				} else {
					LogUtility.e(tagName, "Failed to restart camera.")
				}
			}
			setLoading(false)
			onFinishCallback()
		}
	}

	/**
	 * Returns true only when a response arrived and reports success; a missing camera or a null
	 * response gives false.
	 */
	private suspend fun sendChangeCamAccountApi(account: String): Boolean {
		val camModel = camModel ?: return false
		SynoCamEditApiManager.query(SynoCamEditApiBehavior.CHANGE_ACCOUNT, SynoCamChangeAccountParam(camModel.id, account))
			.response?.run {
				when (isSuccess) {
					true -> {
						LogUtility.i(tagName, "Successfully changed camera account")
						return true
					}
					false -> {
						LogUtility.e(tagName, "Failed to change camera account with code " + error?.code)
						return false
					}
				}
			}
		return false
	}

	/**
	 * Follows the same result rules as sendChangeCamAccountApi, but saves the account through the
	 * server camera API instead of the camera edit API.
	 */
	private suspend fun sendSaveCamAccountApi(account: String): Boolean {
		val camModel = camModel ?: return false
		SVSCamApiManager.query(SVSCamApiBehavior.SAVE_ACCOUNT, SVSCamSaveAccountParam(camModel.id, account))
			.response?.run {
				when (isSuccess) {
					true -> {
						LogUtility.i(tagName, "Successfully saved camera account")
						return true
					}
					false -> {
						LogUtility.e(tagName, "Failed to save camera account with code " + error?.code)
						return false
					}
				}
			}
		return false
	}

	/**
	 * Returns false for a missing camera, a null response or a failure code, and true only on a
	 * successful save.
	 */
	private suspend fun sendSaveCamNameApi(camName: String): Boolean {
		val camModel = camModel ?: return false
		SVSCamApiManager.query(SVSCamApiBehavior.SAVE_NAME, SVSCamSaveNameParam(camModel.id, camName))
			.response?.run {
				when (isSuccess) {
					true -> {
						LogUtility.i(tagName, "Successfully saved camera name.")
						return true
					}
					else -> {
						LogUtility.e(tagName, "Failed to save camera name with code " + error?.code + ".")
						return false
					}
				}
			}
		return false
	}
	// endregion

	private fun observeSaveLauncher() {
		if (isObserving) {
			return
		}
		isObserving = true

		val vm = this@CamDeviceManagementViewModel
		// Each new name starts its own coroutine. On success the field's apply() is called and the
		// camera model takes the new name; on failure restore() is called instead. Values set
		// while no camera is loaded are neither sent nor restored.
		camNameField.observeForeverWithoutInitialTrigger { value ->
			val camModel = camModel ?: return@observeForeverWithoutInitialTrigger
			vm.viewModelScope.launch {
				if (launchChangeCamName(value)) {
					camNameField.apply()
					camModel.name = value
				} else {
					camNameField.restore()
				}
			}
		}
		// Account edits follow the same pattern, except that they go through the two-step change
		// in launchChangeCamAccount and leave the camera model untouched.
		camAccountField.observeForeverWithoutInitialTrigger { value ->
			val camModel = camModel ?: return@observeForeverWithoutInitialTrigger
			vm.viewModelScope.launch {
				if (launchChangeCamAccount(value)) {
					camAccountField.apply()
				} else {
					camAccountField.restore()
				}
			}
		}
	}
}
