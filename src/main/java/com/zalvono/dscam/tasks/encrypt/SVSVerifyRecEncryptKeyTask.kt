/*
 * Builds one ApiSVSEncryption request for the method named in this class's companion, at
 * ApiSVSEncryption.API_VERSION, and adds the param's pairs. It sends the request once and returns
 * the reply after checkApiResultIsValid has been run on it.
 */
package com.zalvono.dscam.tasks.encrypt

import com.zalvono.dscam.net.svswebapi.ApiSVSEncryption
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.webapi.param.encryption.VerifyRecEncryptKeyParam
import com.zalvono.svslib.core.vos.BasicVo

/**
 * Sends the recording-encryption password to SYNO.SurveillanceStation.Encryption for checking;
 * a wrong password comes back as an API error.
 */
class SVSVerifyRecEncryptKeyTask(val param: VerifyRecEncryptKeyParam) : NetworkTask<Any, Any, BasicVo>() {
    override fun doNetworkAction(): BasicVo {
        val request = ApiSVSEncryption<BasicVo>(BasicVo::class.java)
        request.setApiMethod(METHOD_VERIFY_REC_ENCRYPT_KEY)
        request.setApiVersion(ApiSVSEncryption.API_VERSION)
        request.putParams(param.pairs)
        // No as-cast is used here; the result is returned as BasicVo straight from call.
        val result = request.call()
        checkApiResultIsValid(request, result)

        return result
    }

    companion object {
        /**
         * The method name sent on each run of this task. Because it is public, other code can read
         * it from the companion.
         */
        const val METHOD_VERIFY_REC_ENCRYPT_KEY = "VerifyRecEncryptKey"
    }
}
