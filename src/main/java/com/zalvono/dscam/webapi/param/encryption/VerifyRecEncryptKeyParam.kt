/*
 * Builds the request parameters for checking a password: one pair keyed "pass" holding the given
 * text, created once per instance.
 */
package com.zalvono.dscam.webapi.param.encryption

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class VerifyRecEncryptKeyParam(passWord: String) : ApiParam() {

    /**
     * Built at construction, so each getPairs call returns this same mutable list.
     */
    private val pairs = arrayListOf(SVSApiParam(PASS_KEY, passWord))

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs

    companion object {
        private const val PASS_KEY = "pass"
    }
}
