package com.zalvono.DScam.webapi.manager

import com.zalvono.DScam.tasks.NetworkTask
import com.zalvono.DScam.tasks.encrypt.SVSEncryptionKeyExchangeTask
import com.zalvono.DScam.webapi.SVSEncryptionApiBehavior
import com.zalvono.DScam.webapi.param.encryption.EncryptionKeyExchangeParam

internal object EncryptionApiManager : WebApiManagerProtocol<SVSEncryptionApiBehavior> {

    override fun getTask(behavior: SVSEncryptionApiBehavior, param: ApiParam): NetworkTask<Any, Any, *> {
        return when (behavior) {
            // Any other param type makes the safe cast yield null, so the elvis below throws
            // IllegalArgumentException.
            SVSEncryptionApiBehavior.KEY_EXCHANGE -> {
                (param as? EncryptionKeyExchangeParam)?.let {
                    SVSEncryptionKeyExchangeTask(it) as NetworkTask<Any, Any, *>
                }
            }
        } ?: throw IllegalArgumentException("Bad api param")
    }
}
