/*
 * Requests the list of recording shares through ListRecShare version 1, always asking for
 * migrating, encrypted unmounted and remote abnormal shares too, and returns the parsed list once
 * the shared result check has run.
 */
package com.zalvono.dscam.tasks.share

import com.zalvono.dscam.net.svswebapi.ApiSVSShare
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.vos.rec.SVSRecShareListVo

class SrvRecShareListTask(val dsId: Int) : NetworkTask<Void?, Void?, SVSRecShareListVo>() {
  override fun doNetworkAction(): SVSRecShareListVo {
    val apiSVSShare = ApiSVSShare<SVSRecShareListVo>(SVSRecShareListVo::class.java)
    apiSVSShare.setApiMethod("ListRecShare")
    apiSVSShare.setApiVersion(1)

    val params = arrayListOf(
            SVSApiParam("blIncldMigrating", true),
            SVSApiParam("blIncldEncUnmount", true),
            SVSApiParam("blIncldRemoteAbnormal", true))

    apiSVSShare.putParams(params)

    // A dsId of -1 is sent as a plain dsId parameter instead of being set as the request's target,
    // while any other value goes through setDsId.
    if (dsId == -1) {
      val dsIdParam = SVSApiParam("dsId", dsId)
      apiSVSShare.putParam(dsIdParam)
    } else {
      apiSVSShare.setDsId(dsId)
    }

    val recShareListVo = apiSVSShare.call()
    checkApiResultIsValid(apiSVSShare, recShareListVo)

    return recShareListVo
  }
}
