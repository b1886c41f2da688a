/*
 * Runs the post-authentication part of a login for a Surveillance Station server, layered on a
 * shared switch-account view model. When the base class reports authentication, onLoginSuccess
 * saves the login data and starts a single coroutine in viewModelScope. That coroutine queries
 * server and session info, checks license, version and privilege, may do a legacy CGI login, and
 * fills process-wide singletons before handing control to super.onLoginSuccess. Any exception in
 * the chain goes to onLoginFail, which, like onLoginCancel, cancels that job and resets settings
 * and the capability cache. isLoginSucceeded is cleared at each start or recovery and set only
 * when the whole chain finishes.
 */
package com.zalvono.dscam.activities

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.zalvono.dscam.exceptions.NoApiException
import com.zalvono.dscam.helper.ActivityCallBackHelper
import com.zalvono.dscam.homemode.HomeModeManager
import com.zalvono.dscam.misc.LoginProfiler
import com.zalvono.dscam.models.CmsListModel
import com.zalvono.dscam.models.CmsModel
import com.zalvono.dscam.models.DsInfoDataManager
import com.zalvono.dscam.models.OfflineLicenseDataManager
import com.zalvono.dscam.models.SourceFilterListModel
import com.zalvono.dscam.net.DSMApiErrorInfo
import com.zalvono.dscam.net.SVSApiErrorInfo
import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.net.WebApiException
import com.zalvono.dscam.net.svscgi.CgiLogin
import com.zalvono.dscam.net.svswebapi.ApiSrvInfo
import com.zalvono.dscam.pip.PIPManager
import com.zalvono.dscam.recording.RecPageFilterModel
import com.zalvono.dscam.synocam.SynoCamCapabilitiesCache
import com.zalvono.dscam.utils.FirebaseManager
import com.zalvono.dscam.utils.SessionDataManager
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.utils.WatermarkTextResolver
import com.zalvono.dscam.vos.svswebapi.misc.SrvLoginInfoVo
import com.zalvono.dscam.vos.svswebapi.preload.SVSSessionVo
import com.zalvono.dscam.webapi.SVSCmsApiBehavior
import com.zalvono.dscam.webapi.SVSGeneralApiBehavior
import com.zalvono.dscam.webapi.manager.CmsApiManager
import com.zalvono.dscam.webapi.manager.GeneralApiManager
import com.zalvono.dscam.webapi.manager.query
import com.zalvono.dscam.webapi.param.SVSLoginInfoParam
import com.zalvono.dscam.weblogin.SVSLoginManager
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSNetworkUtils
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.core.vos.misc.SrvInfoVo
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.model.AuthVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylib.pushutil.common.PushUtil
import com.zalvono.sylibx.switchaccount.core.ui.interfaces.ActivityCallBack
import com.zalvono.sylibx.switchaccount.core.ui.viewmodel.SwitchLoginViewModel
import java.io.IOException
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class DScamSwitchLoginViewModel(application: Application) : SwitchLoginViewModel(application), TagName {
    /**
     * Becomes true only at the end of the post-login coroutine; the private setter keeps every
     * change inside this class.
     */
    var isLoginSucceeded = false
        private set
    /**
     * Session data from the GET_SESSION query; null when that query gave no response.
     */
    private var mSVSSessionDataVo: SVSSessionVo? = null
    /**
     * Handle to the post-login coroutine so the fail and cancel paths can stop it mid-chain.
     */
    private var postLoginSVSJob: Job? = null
    private val context: Context
        get() = getApplication<Application>()

    /**
     * Created on first access; the view model passes itself for five constructor parameters,
     * together with its scope and cookie jar.
     */
    override val loginManager: SVSLoginManager by lazy {
        SVSLoginManager(
            context,
            viewModelScope,
            clearableCookieJar,
            this,
            this,
            this,
            this,
            this
        )
    }

    /**
     * Read from preferences on every access, so it returns whatever onLoginSuccess last stored.
     */
    override val currentLoginData
        get() = SVSPrefUtils.getCurrentLoginData(context)

    override val activityCallBack: ActivityCallBack
        get() = ActivityCallBackHelper.instance

    /**
     * Lazy, so one jar instance is shared by the login manager for the life of this view model.
     */
    override val clearableCookieJar: ClearableCookieJar by lazy {
        SVSNetworkUtils.getCookieJar()
    }

    @Throws(IllegalAccessException::class)
    override fun validateQueryAll(allAPIs: Map<String, ApiVo>, loginData: LoginData) {
        // Resets the shared HTTP client and LoginModel before the base class validates the API
        // list, so validation starts from reset state.
        SVSNetworkUtils.resetSyHttpClient()
        LoginModel.reset()
        super.validateQueryAll(allAPIs, loginData)
    }

    override fun onLoginSuccess(authVo: AuthVo, loginData: LoginData) {
        // Saved before the coroutine starts, so currentLoginData already returns the new account
        // while the chain runs.
        SVSPrefUtils.setCurrentLoginData(context, loginData)
        WebAPI.getInstance().resetLoginData()
        SVSPrefUtils.setLastLoginAddress(loginData.userInputAddress)
        SVSPrefUtils.setLastLoginAccount(loginData.account)
        LogUtility.d(
            tagName,
            "Init login info: host = ${loginData.baseUrl}" +
                ", account = ${loginData.account}" +
                ", https = ${loginData.isHttps}"
        )
        dumpConnectionInfo()
        // The steps run strictly in order and any throw skips all later ones; parseVersion runs
        // before the steps that consult SVSPkgVersionUtils.
        postLoginSVSJob = viewModelScope.launch {
            try {
                LoginProfiler.stepStart(LoginProfiler.LoginStep.FetchData)
                val apiSrvInfo = querySrvInfoAsync()
                // The serial is stored before the license check, so it stays saved even when a
                // later step fails.
                SVSPrefUtils.setLastLoginSerial(apiSrvInfo.data.getSerial())
                val sessionDataVo = fetchSessionData()
                mSVSSessionDataVo = sessionDataVo
                checkLicenseEnough(apiSrvInfo.data)
                parseVersion(loginData, apiSrvInfo.data.version)
                checkPrivilege(apiSrvInfo)
                updateDsInfo(loginData, apiSrvInfo)
                // A null password is sent as an empty string.
                tryCgiLogin(loginData.account, loginData.password.orEmpty())
                setLoginInfo()
                HomeModeManager.enableGoogleApiAccessibleIfSuccess()
                // The watermark helper returns an empty string unless the enabled watermark text
                // needs the client IP.
                SessionDataManager.clientIp = fetchClientIpIfWatermarkNeedsIt(sessionDataVo)
                SessionDataManager.setSessionData(mSVSSessionDataVo)
                LoginModel.parseInfo(apiSrvInfo, ApiSrvInfo.supportedVersion)
                // The local server is registered as CMS host only on versions that support the
                // slave DS list method.
                if (SVSPkgVersionUtils.isSupportCMSSlaveDSListMethod()) {
                    putCmsHostToCmsListModel(apiSrvInfo.data.getDsModelName(), sessionDataVo)
                }
                RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST)
                    .reset(SourceFilterListModel.SourceFilterType.RECLIST)
                RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.CAMERALIST)
                    .reset(SourceFilterListModel.SourceFilterType.CAMERALIST)
                sendFirebaseEvent()
                PIPManager.resetPIPData()
                // Set before the base callback runs, so anything it triggers already sees a
                // finished login.
                isLoginSucceeded = true
                super.onLoginSuccess(authVo, loginData)
            } catch (e: Exception) {
                // After onLoginFail or onLoginCancel cancels this job, its cancellation exception
                // lands here; returning keeps a cancelled login from being reported as a failure
                // again.
                if (!isActive) return@launch
                onLoginFail(e, loginData)
            }
        }
    }

    override fun onLoginFail(exception: Exception, loginData: LoginData) {
        // Stops a chain that may still be running before clearing state; when called from inside
        // the job, this marks it cancelled.
        postLoginSVSJob?.cancel()
        SynoUtils.resetSettingBeforeLogout(context)
        SynoCamCapabilitiesCache.clear()
        super.onLoginFail(exception, loginData)
    }

    override fun onLoginCancel() {
        postLoginSVSJob?.cancel()
        SynoUtils.resetSettingBeforeLogout(context)
        SynoCamCapabilitiesCache.clear()
        super.onLoginCancel()
    }

    override fun startLogin() {
        // Cleared first so a new attempt never reports the previous login as successful.
        isLoginSucceeded = false
        super.startLogin()
    }

    override fun recoverConnection(loginData: LoginData) {
        // A recovery is a fresh login as far as this flag is concerned.
        isLoginSucceeded = false
        super.recoverConnection(loginData)
    }

    fun updateNotification(activity: Activity) {
        // Returns silently when the push service is unavailable on this device.
        if (!PushUtil.checkPushServiceAvailable(activity)) {
            return
        }
        LogUtility.d(tagName, "start push service")
        PushUtil.startPushService(activity)
    }

    /**
     * Runs in the caller's own context; only for Surveillance Station 6.2 or below, and skipped
     * without error when no encryption info comes back. The cookie from the CGI login becomes the
     * CGI session id.
     */
    private suspend fun tryCgiLogin(account: String, password: String) = withContext(coroutineContext) {
        if (SVSPkgVersionUtils.isSVSVersionAtMost(6, 2)) {
            LogUtility.d(tagName, "Do cgi login for SS6.2 or below")
            val encryptVo = SynoUtils.fetchEncryptInfo() ?: return@withContext
            val cgiLogin = CgiLogin(encryptVo)
            cgiLogin.doLogin(account, password)
            WebAPI.getInstance().setCGISessionId(cgiLogin.cookie)
        }
    }

    private suspend fun setLoginInfo() {
        // When client blocking is supported the update is awaited, so its failure aborts the
        // login; otherwise it runs detached and errors are only logged.
        if (!SVSPkgVersionUtils.isSupportSetLoginInfo()) return
        if (SVSPkgVersionUtils.isSupportClientBlocked()) {
            updateLoginInfoToServer()
        } else {
            viewModelScope.launch {
                try {
                    updateLoginInfoToServer()
                } catch (e: Exception) {
                    LogUtility.e(tagName, "Update login info to server Exception", e)
                    e.printStackTrace()
                }
            }
        }
    }

    private fun sendFirebaseEvent() {
        FirebaseManager.run {
            val bundle = Bundle()
            // The "method" parameter carries the package build version string.
            bundle.putString("method", SVSPrefUtils.getSVSPkgBuildVersionString())
            sendAnalyticsLogEvent("login", bundle)
            sendUserSetting()
            sendLoginType()
        }
    }

    /**
     * Three outcomes: a successful SrvInfoVo is returned; an IOException whose message starts with
     * "Unsupported API" becomes a package-not-found error; anything else rethrows the response's
     * exception, and a null exception there throws NullPointerException via !!.
     */
    private suspend fun querySrvInfoAsync(): SrvInfoVo = withContext(viewModelScope.coroutineContext) {
        val response = GeneralApiManager.query(SVSGeneralApiBehavior.GET_SVS_INFO)
        val srvInfo = response.response as SrvInfoVo?
        if (srvInfo != null && srvInfo.isSuccess) {
            srvInfo
        } else if ((response.exception as? IOException)?.message?.startsWith("Unsupported API") == true) {
            throw WebApiException.get(
                ApiSrvInfo::class.java,
                SVSApiErrorInfo.SVS_ERR_PACKAGE_NOT_FOUND
            )
        } else
            throw response.exception!!
    }

    /**
     * Errors in the response are not checked; a missing response yields null.
     */
    private suspend fun fetchSessionData() =
        GeneralApiManager.query(SVSGeneralApiBehavior.GET_SESSION).response as SVSSessionVo?

    // Returns the client IP only when the enabled watermark text uses it, otherwise an empty string.
    private suspend fun fetchClientIpIfWatermarkNeedsIt(sessionData: SVSSessionVo?): String {
        if (sessionData == null) return ""
        val watermark = sessionData.watermarkData
        if (watermark == null || !watermark.enabled) return ""
        if (!WatermarkTextResolver.needsClientIp(watermark.text)) return ""
        // Cancellation is rethrown so the coroutine can stop; other failures are logged and give
        // an empty IP. A response exception is logged, but an IP in the response is still used.
        return try {
            val response = GeneralApiManager.query(SVSGeneralApiBehavior.GET_LOGIN_INFO)
            val loginInfo = response.response as SrvLoginInfoVo?
            response.exception?.takeIf { it !is CancellationException }?.also {
                LogUtility.e(tagName, "Fetch client IP for watermark failed", it)
            }
            loginInfo?.myClientIp ?: ""
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LogUtility.e(tagName, "Fetch client IP for watermark failed", e)
            ""
        }
    }

    private suspend fun updateLoginInfoToServer(): SrvInfoVo? {
        val response = GeneralApiManager.query(
            SVSGeneralApiBehavior.SET_LOGIN_INFO,
            SVSLoginInfoParam(SVSUtils.getAppVersionString())
        )
        // Throws the response's exception, which aborts the login when the caller awaits this
        // directly.
        response.exception?.let { throw it }
        return response.response as SrvInfoVo?
    }

    private fun checkPrivilege(svsInfo: SrvInfoVo) {
        // When Info API version 3 is missing, NoApiException skips the privilege check entirely.
        try {
            WebAPI.getInstance().fetchAPI("SYNO.SurveillanceStation.Info", 3)
        } catch (e: NoApiException) {
            LogUtility.e(tagName, "user privileged not support with current SVS version ", e)
            return
        }
        // A user privilege of 0 or less, e.g. 0, fails the login with NO_PERMISSION.
        if (svsInfo.data.getUserPriv() <= 0) {
            throw DSMApiErrorInfo.NO_PERMISSION.exception
        }
    }

    private suspend fun checkLicenseEnough(svsInfo: SrvInfoVo.InfoVo) {
        // A value of 1 or more passes. Otherwise only an admin with offline licenses pending
        // import can continue; everyone else gets an insufficient-license error.
        if (svsInfo.isLicenseEnough() >= 1) return
        if (!svsInfo.isAdmin || !OfflineLicenseDataManager.getInstance().isNeedImport()) {
            throw SVSApiErrorInfo.SVS_ERR_INSUFFICIENT_LICENSE.exception
        }

        // The import wait runs only when both the CMS info query and the DS list query return a
        // response; in every case the server is queried again below.
        val cmsInfo = CmsApiManager.query(SVSCmsApiBehavior.GET_INFO)
        if (cmsInfo.response != null) {
            val list = if (SVSPkgVersionUtils.isSupportCMSSlaveDSListMethod()) {
                CmsApiManager.query(SVSCmsApiBehavior.SLAVE_DS_LIST_LOAD)
            } else {
                CmsApiManager.query(SVSCmsApiBehavior.LIST)
            }
            if (list.response != null) {
                // withTimeoutOrNull returns null after 30 seconds instead of throwing, so a slow
                // import still falls through to the recheck. Example: value 0, import finishes,
                // recheck returns 1, login continues.
                withTimeoutOrNull(30L.toDuration(DurationUnit.SECONDS)) {
                    checkLicenseEnoughTimeout()
                }
            }
        }

        // check again
        val apiSrvInfo = querySrvInfoAsync()
        if (apiSrvInfo.data.isLicenseEnough() < 1) {
            throw SVSApiErrorInfo.SVS_ERR_INSUFFICIENT_LICENSE.exception
        }
    }

    /**
     * Imports the offline licenses waiting for this server and suspends until the import ends,
     * whether it succeeded or not. The caller bounds the wait and asks the server again.
     */
    private suspend fun checkLicenseEnoughTimeout() = suspendCancellableCoroutine<Unit> { continuation ->
        OfflineLicenseDataManager.getInstance().importOfflineLicense {
            // Resumes only while the wait is still active, so a callback that arrives after the
            // timeout cancelled the wait, or a second callback, does nothing.
            if (continuation.isActive) continuation.resume(Unit)
        }
    }

    private fun updateDsInfo(loginData: LoginData, svsInfo: SrvInfoVo) {
        try {
            // DS info is recorded only when Info API version 6 exists; otherwise the
            // NoApiException is logged and login continues.
            WebAPI.getInstance().fetchAPI("SYNO.SurveillanceStation.Info", 6)
            DsInfoDataManager.getInstance().add(
                loginData.userInputAddress,
                svsInfo.data.getSerial(),
                svsInfo.data.getDsModelName()
            )
        } catch (e: NoApiException) {
            LogUtility.e(tagName, "session constants not support with current SVS version ", e)
        }
    }

    private fun parseVersion(loginData: LoginData, version: SrvInfoVo.InfoVo.PkgVerVo?) {
        // A missing version object fails the login as unsupported.
        if (version == null) {
            throw SVSApiErrorInfo.SVS_ERR_UNSUPPORTED_SVS_VERSION.exception
        }

        // Failures parsing major, minor and small are logged and ignored; the build number is the
        // one part whose parse failure propagates.
        tryParseBuildMajor(version)
        tryParseBuildMinor(version)
        tryParseBuildSmall(version)
        val build = tryParseBuildVersion(version)

        LogUtility.d(
            tagName,
            "After auth: Surveillance version = " + build +
                ", address = " + loginData.userInputAddress +
                ", account = " + loginData.account +
                ", https = " + loginData.isHttps
        )

        // The parsed build decides support; for example a build rejected by isSupportDScam fails
        // the login.
        if (!SVSPkgVersionUtils.isSupportDScam(build)) {
            throw SVSApiErrorInfo.SVS_ERR_UNSUPPORTED_SVS_VERSION.exception
        }
    }

    private fun tryParseBuildMajor(version: SrvInfoVo.InfoVo.PkgVerVo) {
        try {
            SVSPrefUtils.setSVSPkgBuildMajor(version.major.toInt())
        } catch (e: Exception) {
            LogUtility.e(tagName, "Parse build major failed Exception", e)
        }
    }

    private fun tryParseBuildMinor(version: SrvInfoVo.InfoVo.PkgVerVo) {
        try {
            SVSPrefUtils.setSVSPkgBuildMinor(version.minor.toInt())
        } catch (e: Exception) {
            LogUtility.e(tagName, "Parse build minor failed Exception", e)
        }
    }

    private fun tryParseBuildSmall(version: SrvInfoVo.InfoVo.PkgVerVo) {
        try {
            SVSPrefUtils.setSVSPkgBuildSmall(version.small.toInt())
        } catch (e: Exception) {
            LogUtility.e(tagName, "Parse build small failed Exception", e)
        }
    }

    private fun tryParseBuildVersion(version: SrvInfoVo.InfoVo.PkgVerVo): Int {
        // toInt sits outside the try, so a non-numeric build such as "abc" throws
        // NumberFormatException out of this method and fails the login; only the preference write
        // is guarded.
        val build = version.build.toInt()
        try {
            SVSPrefUtils.setSVSPackageBuildVersion(build)
        } catch (e: Exception) {
            LogUtility.e(tagName, "Parse svs build version failed Exception", e)
        }
        return build
    }

    private fun putCmsHostToCmsListModel(strDsModelName: String?, sessionDataVo: SVSSessionVo?) {
        // Registers the local DS as the CMS host with id 0.
        val hasLocalhostPermission = sessionDataVo?.cmsSetting?.hasLocalhostPermission != false
        if (!hasLocalhostPermission) return

        val cmsHost = LinkedHashMap<Int, CmsModel>()
        val localDsFake = CmsModel().apply {
            id = 0
            name = strDsModelName
            // Uses the host of the real URL, or an empty string when that is null.
            ip = WebAPI.getInstance().realURL?.host.orEmpty()
            isEnable = true
            status = CmsModel.SlaveStatus.NORMAL.ordinal
            slaveMode = -2
            failoverStatus = 0
        }
        cmsHost[0] = localDsFake
        // Passes a one-entry map keyed by id 0.
        CmsListModel.getInstance().putCmsMap(cmsHost)
    }

    private fun dumpConnectionInfo() {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val cn = cm.activeNetwork
            // Transports are checked in the order ethernet, cellular, wifi, so a network with
            // several transports is reported by the first match.
            val type = when (val nc = cm.getNetworkCapabilities(cn)) {
                null -> "no connection"
                else -> when {
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                    else -> "unknown"
                }
            }
            val from = cm.getLinkProperties(cn)?.linkAddresses?.firstOrNull()?.toString()
            LogUtility.d(tagName, "Login network info: type = $type, from = $from")
        } catch (e: Exception) {
            LogUtility.d(tagName, "dumpConnectionInfo failed")
            return
        }
    }

    class Factory(private val application: Application) : ViewModelProvider.NewInstanceFactory() {
        /**
         * modelClass is ignored; this always builds a DScamSwitchLoginViewModel, and the unchecked
         * cast relies on callers asking for this class or a supertype.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return DScamSwitchLoginViewModel(application) as T
        }
    }
}
