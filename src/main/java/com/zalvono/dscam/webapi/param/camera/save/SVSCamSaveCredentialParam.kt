/*
 * Adds an optional userName pair to the password request and fixes the resulting list once, at
 * construction.
 */
package com.zalvono.dscam.webapi.param.camera.save

import com.zalvono.dscam.vos.dsmwebapi.EncryptVo
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

open class SVSCamSaveCredentialParam(camId: Int,
                                     account: String?,
                                     password: String?,
                                     encryptInfo: EncryptVo?
) : SVSCamSavePasswordParam(camId, password, encryptInfo) {

    companion object {
        private const val ACCOUNT = "userName"
    }

    /**
     * super.getPairs() returns a fresh copy from the password base, so this class owns the list. A
     * null account adds no pair.
     */
    private val pairList: ArrayList<BasicKeyValuePair> = super.getPairs().also {
        account?.let { account -> it.add(SVSApiParam(ACCOUNT, account)) }
    }

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairList
}
