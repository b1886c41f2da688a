/*
 * Builds the id pair plus the pairs that SynoUtils.encryptParams returns for the password, but
 * only when both a new password and encryption info are given.
 */
package com.zalvono.dscam.webapi.param.camera.save

import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

open class SVSCamSavePasswordParam(camId: Int,
                                   private val newPassword: String?,
                                   private val encryptInfo: EncryptVo?
) : SVSCamSaveSimpleIdParam(camId) {

    companion object {
        private const val PASSWORD = "password"
    }

    /**
     * Copies the base list on every call, so the base list keeps only the id pair and
     * encryptParams runs again each time.
     */
    override fun getPairs(): ArrayList<BasicKeyValuePair> = ArrayList<BasicKeyValuePair>(super.getPairs()).also {
        getPasswordParam()?.let { pwdParam -> it.addAll(pwdParam) }
    }

    private fun getPasswordParam(): List<BasicKeyValuePair>? {
        val password = newPassword ?: return null
        val info = encryptInfo ?: return null
        val pwdPair = SVSApiParam(PASSWORD, password)

        return SynoUtils.encryptParams(listOf(pwdPair), info)
    }
}
