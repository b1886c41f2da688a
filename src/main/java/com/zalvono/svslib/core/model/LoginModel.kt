package com.zalvono.svslib.core.model

import com.zalvono.svslib.core.util.SVSPrefUtils
import com.zalvono.svslib.core.vos.misc.SrvInfoVo

/**
 * The logged-in user and server: account, address, serial, package version, time zone and what
 * the user may do, filled from the Info GetInfo reply by [parseInfo] and cleared by [reset].
 */
object LoginModel {
    private const val PRIV_AUTH_NO_ACCESS = 0
    private const val PRIV_AUTH_ADMIN = 1
    private const val PRIV_AUTH_MANAGER = 1 shl 1
    private const val API_VERSION_USER_PRIV = 3

    private var inited = false

    var address = ""
    var account = ""
    var passwd = ""
    var isHttps = false
    var serial = ""
    // The older login screen's state: its stay-login box, certificate check and progress.
    var isStayLogin = false
    var isVerifyCer = false
    var isLoginLoading = false
    var hostName: String? = null
    var timezoneDesc: String? = null
    var timezoneTZDB: String? = null
    var pkgVerMajor = ""
    var pkgVerBuild = ""
    var isAdmin = false
    var userPriv = PRIV_AUTH_NO_ACCESS

    var allowPlayback = false
    var allowDownloadRec = false
    var allowLockRec = false
    var allowDeleteRec = false
    var allowManualRec = false
    var allowLiveviewSnapshot = false
    var allowRecSnapshot = false
    var allowRemovePrivacyMask = false
    var allowSnapshotView = false
    var allowSnapshotLock = false
    var allowSnapshotDelete = false
    var allowSnapshotDownload = false
    var allowCameraEdit = false
    var allowCameraAddDelete = false
    var allowHomeModeSwitch = false
    var allowHomeModeEdit = false
    var allowHomeModeBind = false

    @JvmStatic
    fun getInstance() = this

    fun isInited() = inited

    fun isAllowTakeSnapshot(isLiveView: Boolean) = if (isLiveView) allowLiveviewSnapshot else allowRecSnapshot

    /**
     * Takes the user's rights from the server info. Servers whose Info API is older than
     * [API_VERSION_USER_PRIV] know no user rights: everything is allowed there, as for an admin.
     * A manager may also lock and delete, edit cameras and switch home mode; any other user may
     * view and download.
     */
    fun parseInfo(vo: SrvInfoVo, version: Int) {
        val data = vo.data
        SVSPrefUtils.getCurrentLoginData(SVSManager.context)?.let {
            address = it.userInputAddress
            account = it.account
            isHttps = it.baseUrl?.isHttps ?: it.isHttps
        }
        serial = data.getSerial()
        hostName = data.hostname
        timezoneDesc = data.timezone
        timezoneTZDB = data.timezoneTZDB
        pkgVerMajor = data.version?.major.orEmpty()
        pkgVerBuild = data.version?.build.orEmpty()
        userPriv = data.getUserPriv()
        isAdmin = data.isAdmin || userPriv == PRIV_AUTH_ADMIN

        val all = isAdmin || version < API_VERSION_USER_PRIV
        val manager = all || userPriv == PRIV_AUTH_MANAGER
        val viewer = manager || userPriv != PRIV_AUTH_NO_ACCESS

        allowPlayback = viewer
        allowDownloadRec = viewer
        allowSnapshotView = viewer
        allowSnapshotDownload = viewer
        allowManualRec = all || data.allowManualRec
        allowLiveviewSnapshot = all || data.allowSnapshot
        allowRecSnapshot = all || data.allowSnapshot
        allowDeleteRec = all || data.allowDeleteRec
        allowLockRec = manager
        allowSnapshotLock = manager
        allowSnapshotDelete = manager
        allowCameraEdit = manager
        allowHomeModeSwitch = manager
        allowCameraAddDelete = all
        allowHomeModeEdit = all
        allowHomeModeBind = all
        allowRemovePrivacyMask = all
        inited = true
    }

    fun reset() {
        inited = false
        address = ""
        account = ""
        passwd = ""
        isHttps = false
        serial = ""
        hostName = null
        isAdmin = false
        userPriv = PRIV_AUTH_NO_ACCESS
        allowPlayback = false
        allowDownloadRec = false
        allowLockRec = false
        allowDeleteRec = false
        allowManualRec = false
        allowLiveviewSnapshot = false
        allowRecSnapshot = false
        allowRemovePrivacyMask = false
        allowSnapshotView = false
        allowSnapshotLock = false
        allowSnapshotDelete = false
        allowSnapshotDownload = false
        allowCameraEdit = false
        allowCameraAddDelete = false
        allowHomeModeSwitch = false
        allowHomeModeEdit = false
        allowHomeModeBind = false
    }
}
