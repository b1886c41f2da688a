/*
 * Turns each encryption behavior into a new network task built from the one param class that
 * behavior accepts. Each call builds a fresh task, and the object holds no state.
 */
package com.zalvono.dscam.webapi.manager

import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.tasks.encrypt.SVSEncryptionKeyExchangeTask
import com.zalvono.dscam.tasks.encrypt.SVSVerifyRecEncryptKeyTask
import com.zalvono.dscam.webapi.SVSEncryptionApiBehavior
import com.zalvono.dscam.webapi.param.encryption.EncryptionKeyExchangeParam
import com.zalvono.dscam.webapi.param.encryption.VerifyRecEncryptKeyParam

internal object EncryptionApiManager : WebApiManagerProtocol<SVSEncryptionApiBehavior> {

    /**
     * The safe cast makes a param of the wrong class give null rather than throw
     * ClassCastException. That null falls through the when to the elvis, which throws
     * IllegalArgumentException instead.
     */
    override fun getTask(behavior: SVSEncryptionApiBehavior, param: ApiParam): NetworkTask<Any, Any, *> {
        return when (behavior) {
            SVSEncryptionApiBehavior.KEY_EXCHANGE -> {
                (param as? EncryptionKeyExchangeParam)?.let {
                    SVSEncryptionKeyExchangeTask(it) as NetworkTask<Any, Any, *>
                }
            }
            SVSEncryptionApiBehavior.VERIFY_REC_ENCRYPT_KEY -> {
                (param as? VerifyRecEncryptKeyParam)?.let {
                    SVSVerifyRecEncryptKeyTask(it) as NetworkTask<Any, Any, *>
                }
            }
        } ?: throw IllegalArgumentException("Bad api param")
    }
}
