/*
 * Starts camera authentication tasks and polls each one until every camera in it has a result,
 * sending each result into a flow that runs on the IO dispatcher. Each batch from
 * toSingleItemBatch runs in its own async coroutine, so results from different batches may arrive
 * interleaved. A batch whose start or info request returns no response sends null and stops
 * polling, while the other batches go on. The flow completes once every batch has finished.
 */
package com.zalvono.dscam.repositories

import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamAuthGetInfoVo
import com.zalvono.dscam.vos.svswebapi.camera.add.SynoCamAddStartVo
import com.zalvono.dscam.webapi.SVSCamAddApiBehavior
import com.zalvono.dscam.webapi.manager.CamAddApiManager
import com.zalvono.dscam.webapi.manager.query
import com.zalvono.dscam.webapi.param.camera.auth.SVSCamAuthStartParam
import com.zalvono.dscam.webapi.param.camera.auth.SynoCamAddGetInfoParam
import com.zalvono.dscam.webapi.param.camera.auth.toSingleItemBatch
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn

class CamAuthStatusRepository : BaseRepository, TagName {
    companion object {
        /**
         * Milliseconds to wait before each info request, including the first one.
         */
        private const val PollingInterval = 1_000L
    }

    suspend fun getAuthStatusFlow(authParam: SVSCamAuthStartParam): Flow<SVSCamAuthGetInfoVo.SVSCamAuthGetInfoVos.SVSCamAuthResultVo?> = channelFlow {
        // Suspends until every batch coroutine is done, so the flow closes only after all polling
        // ends.
        coroutineScope {
            authParam.toSingleItemBatch.forEach { param ->
                async {
                    val apiBehavior = SVSCamAddApiBehavior.AUTH_START
                    val response = CamAddApiManager.query(apiBehavior, param)
                        .response as SynoCamAddStartVo? ?: run {
                        // No response: signal with null and stop polling this batch.
                        send(null)
                        return@async
                    }

                    var camVerifyCount = 0
                    // The task id returned by the start request, which every info request for this
                    // batch uses.
                    val pid = response.data.pid
                    LogUtility.i(tagName, "start polling auth result $pid")
                    // Stops once the reported count reaches the batch's camera count. For example,
                    // with 3 cameras and reported counts of 2 and then 3, the batch polls twice.
                    while (camVerifyCount < param.camList.size) {
                        delay(PollingInterval)
                        // Sends the pid together with the number of results reported so far.
                        val infoParam = SynoCamAddGetInfoParam(pid, camVerifyCount)
                        val infoResponse =
                            CamAddApiManager.query(SVSCamAddApiBehavior.AUTH_GET_INFO, infoParam)
                                .response as SVSCamAuthGetInfoVo? ?: run {
                                // No response: signal with null and stop polling this batch.
                                send(null)
                                return@async
                            }

                        LogUtility.i(
                            tagName,
                            "retrieved ${infoResponse.data.camVerifyCount} auth result",
                        )

                        // Each result is emitted as its own flow item, not as a list.
                        infoResponse.data.resultList.forEach {
                            send(it)
                        }
                        // Takes the count from the response rather than from resultList.size.
                        camVerifyCount = infoResponse.data.camVerifyCount
                    }
                }
            }
        }
    }.flowOn(Dispatchers.IO)
}
