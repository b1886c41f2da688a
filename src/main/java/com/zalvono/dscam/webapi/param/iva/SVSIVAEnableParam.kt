/*
 * Holds the request pair for an IVA task toggle: the task id under "ids", built once per instance.
 */
package com.zalvono.dscam.webapi.param.iva

import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

open class SVSIVAEnableParam(taskId: Int, val isEnable: Boolean) : ApiParam() {

    private val pairs = arrayListOf<BasicKeyValuePair>(SVSApiParam(IDS, taskId))

    /**
     * Returns the same mutable list on every call.
     */
    override fun getPairs(): ArrayList<BasicKeyValuePair> = this.pairs

    companion object {
        private const val IDS = "ids"
    }
}
