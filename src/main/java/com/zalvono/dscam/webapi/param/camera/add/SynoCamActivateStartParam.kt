/*
 * Assembles the parameters for starting camera activation. The password goes through
 * SynoUtils.encryptParams with the given encryption info. The camera list is serialized to JSON,
 * and the username is added outside the encrypted set. The init block runs once, so pairs is fixed
 * at construction. getCamList maps each CamModel to a CamActivateItem whose fields line up with
 * the keys in the sample above.
 */
package com.zalvono.dscam.webapi.param.camera.add

import com.squareup.moshi.adapter
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.core.util.serializeMoshi
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

/**
 * camList query parameter json sample:
```
[
  {
    "id": 67,
    "tmpId": 67,
    "ip": "192.168.70.70",
    "port": 80,
    "name": "",
    "vendor": "DMP",
    "model": "CD1010-A2",
    "blOverSSL": false
  }
]
```
 */
class SynoCamActivateStartParam(
    private val username: String,
    private val password: String,
    private val camModels: List<CamModel>,
    private val encryptInfo: EncryptVo
) : ApiParam() {

    private val pairs: ArrayList<BasicKeyValuePair>

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs

    init {
        // The encryption result is copied into a new ArrayList so that apply can add to it. The
        // final order is the encrypted pairs, then camList, then username.
        val params = ArrayList(SynoUtils.encryptParams(
            listOf(SVSApiParam(PASSWORD, password)),
            encryptInfo
        )).apply {
            val newList = getCamList()
            // An empty camModels list still serializes, as an empty JSON array.
            val json = serializeMoshi.adapter<List<CamActivateItem>>().toJson(newList)
            // Unlike the username and password, camList goes through
            // SVSApiParamWithoutDoubleQuoted.
            add(SVSApiParamWithoutDoubleQuoted(CAM_LIST, json))
            add(SVSApiParam(USERNAME, username))
        }

        pairs = params
    }

    /**
     * For each model, id fills both id and tmpId, and name is always empty. host becomes ip, and
     * deviceModel becomes model.
     */
    fun getCamList(): List<CamActivateItem> {
        return camModels.map {
            CamActivateItem(
                it.id,
                it.id,
                it.host,
                it.port,
                "",
                it.vendor,
                it.deviceModel,
                it.isConnectionOverSSL
            )
        }
    }

    companion object {
        private const val PASSWORD = "password"
        private const val USERNAME = "username"
        private const val CAM_LIST = "camList"
    }

    data class CamActivateItem(
        val id: Int,
        val tmpId: Int,
        val ip: String,
        val port: Int,
        val name: String,
        val vendor: String,
        val model: String,
        val blOverSSL: Boolean
    )
}
