/*
 * Sends a list of license quota entries as a single camList parameter whose value is the whole
 * list serialized to JSON with Moshi.
 */
package com.zalvono.dscam.webapi.param.camera.save

import com.squareup.moshi.adapter
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.core.util.serializeMoshi

class SVSCheckQuotaParam(private val items: List<LicenseQuotaEntity>) : ApiParam() {
    /**
     * One entry per camera to check, identified by vendor, model and dsId.
     */
    data class LicenseQuotaEntity(
            val vendor: String,
            val model: String,
            val dsId: Int
    )

    override fun getPairs(): ArrayList<Pair<String, String>> {
        return arrayListOf(
                SVSApiParamWithoutDoubleQuoted("camList", serializeMoshi.adapter<List<LicenseQuotaEntity>>().toJson(items))
        )
    }
}
