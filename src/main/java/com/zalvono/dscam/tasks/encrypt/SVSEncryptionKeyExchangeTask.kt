/*
 * Sends a key-exchange call, API version 1, through an ApiSVSEncryption request that carries every
 * pair from the parameter object. It returns the SVSEncryptionKeyExchangeVo only after
 * checkApiResultIsValid has returned without throwing.
 */
package com.zalvono.dscam.tasks.encrypt

import com.zalvono.dscam.net.svswebapi.ApiSVSEncryption
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.vos.svswebapi.encryption.SVSEncryptionKeyExchangeVo
import com.zalvono.dscam.webapi.param.encryption.EncryptionKeyExchangeParam

class SVSEncryptionKeyExchangeTask(val param: EncryptionKeyExchangeParam) : NetworkTask<Any, Any, SVSEncryptionKeyExchangeVo>() {
    override fun doNetworkAction(): SVSEncryptionKeyExchangeVo {
        val request = ApiSVSEncryption<SVSEncryptionKeyExchangeVo>(SVSEncryptionKeyExchangeVo::class.java)
        request.setApiMethod("KeyExchange")
        request.setApiVersion(1)
        request.putParams(param.pairs)
        val result = request.call()
        // This check runs before the return, so a result it rejects by throwing never reaches the
        // caller.
        checkApiResultIsValid(request, result)

        return result
    }
}
