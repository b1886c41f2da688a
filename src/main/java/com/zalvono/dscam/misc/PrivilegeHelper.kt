/*
 * The callback runs synchronously when LoginModel is already initialised, and otherwise runs later
 * from the GET_SVS_INFO completion handler.
 */
package com.zalvono.dscam.misc

import com.zalvono.dscam.net.svswebapi.ApiSrvInfo
import com.zalvono.dscam.webapi.SVSGeneralApiBehavior
import com.zalvono.dscam.webapi.manager.GeneralApiManager
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.vos.BasicVo
import com.zalvono.svslib.core.vos.misc.SrvInfoVo

/**
 * Makes sure the login privilege info is loaded before running the callback,
 * querying the server info first if needed.
 */
object PrivilegeHelper : TagName {

    fun ensurePrivilegeInit(callback: () -> Unit) {
        if (LoginModel.isInited()) {
            // No request is sent when the model is already initialised.
            callback.invoke()
            return
        }

        LogUtility.i(tagName, "Privilege is not init, query privilege")
        GeneralApiManager.sendWebApi(
            SVSGeneralApiBehavior.GET_SVS_INFO,
            onComplete = { it: BasicVo ->
                (it as? SrvInfoVo)?.let { vo ->
                    LoginModel.parseInfo(vo, ApiSrvInfo.supportedVersion)
                    // Only a SrvInfoVo result reaches the callback; any other result type, or an
                    // exception, leaves the callback uncalled, and the exception is only logged.
                    callback.invoke()
                }
            },
            onException = {
                LogUtility.e(tagName, "Failed to init privilege")
            }
        )
    }
}
