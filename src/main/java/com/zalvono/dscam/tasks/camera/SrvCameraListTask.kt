/*
 * Fetches the surveillance camera list using the highest supported API version (8, 6 or 3), and on
 * version 8 fetches it in pages of CAM_PAGE_SIZE. The first page is fetched on the task thread,
 * and its total decides whether more pages are needed. Any further pages are fetched concurrently
 * on a dispatcher capped at CAM_PAGE_FETCH_WORKERS and merged into the first page. Each page
 * request retries on IOException or missing data up to MAX_RETRY_TIMES, checking the abort flag
 * before each retry. An optional owner id adds server filter parameters to every request.
 */
package com.zalvono.dscam.tasks.camera

import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.net.WebApiException
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera
import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.core.vos.cam.SVSCamListVo
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

open class SrvCameraListTask(private val ownerDsId: Int? = null) : NetworkTask<Void?, Void?, SVSCamListVo>() {

    @Throws(InterruptedException::class)
    override fun doNetworkAction(): SVSCamListVo? {
        // runBlocking bridges the synchronous task callback to the suspending fetch, so the task
        // thread blocks until every page has arrived or one has failed.
        return runBlocking {
            fetchAllCameras()
        }
    }

    private suspend fun fetchAllCameras(): SVSCamListVo? {
        val apiVersion = supportedApiVersion()
        val first = fetchCameraPage(apiVersion = apiVersion, start = 0) ?: return null
        val total = first.data.total
        // Without paging, the request carries no start or limit, so the first response is the
        // whole list. Example: a total of 2500 fetches pages at starts 1000 and 2000, while a
        // total of 1000 returns the first page alone.
        if (!supportsPaging(apiVersion) || total <= CAM_PAGE_SIZE) return first

        // Fetch the remaining pages in parallel, limited by the page fetch dispatcher
        withContext(pageFetchDispatcher) {
            (CAM_PAGE_SIZE until total step CAM_PAGE_SIZE).map { start ->
                async {
                    // awaitAll fails as soon as any page throws, and that cancels the sibling
                    // fetches. Otherwise the results come back in start order and are merged into
                    // the first page.
                    fetchRequiredPage(apiVersion = apiVersion, start = start)
                }
            }.awaitAll()
        }.forEach(first::merge)
        return first
    }

    /**
     * Never returns null: a page that gives up after its retries becomes an IOException, so the
     * whole fetch fails rather than returning a list with a gap.
     */
    internal fun fetchRequiredPage(apiVersion: Int, start: Int): SVSCamListVo {
        if (isAborted) throw CancellationException("Camera list fetch was aborted")
        return fetchCameraPage(apiVersion = apiVersion, start = start)
            ?: throw IOException("Camera list page at $start returned no data")
    }

    private fun fetchCameraPage(apiVersion: Int, start: Int, retryTimes: Int = 0): SVSCamListVo? {
        val camList = try {
            requestCameraPage(apiVersion, start)
        } catch (e: IOException) {
            // retryTimes counts retries already made, so one page sends at most four requests. On
            // the last failed attempt the IOException propagates to the caller.
            if (MAX_RETRY_TIMES <= retryTimes) throw e
            return retryCameraPage(apiVersion, start, retryTimes)
        }
        // A null response or null data is retried like an I/O failure. After the last retry it
        // returns null, and for the first page that makes the whole fetch return null.
        return if (!hasData(camList)) {
            if (retryTimes < MAX_RETRY_TIMES) {
                // retry
                retryCameraPage(apiVersion, start, retryTimes)
            } else {
                // give up
                null
            }
        } else {
            camList
        }
    }

    private fun retryCameraPage(apiVersion: Int, start: Int, retryTimes: Int): SVSCamListVo? {
        // Checking here lets an abort stop a page between retry attempts.
        if (isAborted) throw CancellationException("Camera list fetch was aborted")
        return fetchCameraPage(apiVersion = apiVersion, start = start, retryTimes = retryTimes + 1)
    }

    protected fun requestCameraPage(apiVersion: Int, start: Int, limit: Int = CAM_PAGE_SIZE): SVSCamListVo? {
        val svsCamera = ApiSrvCamera<SVSCamListVo>(SVSCamListVo::class.java)
        val camList = svsCamera.setApiMethod("List")
            .setApiVersion(apiVersion)
            .putParams(pageParams(apiVersion = apiVersion, start = start, limit = limit))
            .setReadTimeout(PAGE_READ_TIMEOUT_SECONDS)
            .call()
        // An error field in the response is converted into a WebApiException using the error
        // code's info from the same ApiSrvCamera instance.
        if (camList != null && camList.error != null) {
            throw WebApiException.get(ApiSrvCamera::class.java, svsCamera.getErrorInfo(camList.error.code))
        }
        return camList
    }

    protected fun hasData(camList: SVSCamListVo?): Boolean {
        return camList != null && camList.data != null
    }

    protected fun supportedApiVersion(): Int {
        val apiInfoVo = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.Camera")
        // Example: a server maxVersion of 7 selects 6, and anything below 6 selects 3.
        return if (8 <= apiInfoVo.maxVersion) {
            8
        } else if (6 <= apiInfoVo.maxVersion) {
            6
        } else {
            3
        }
    }

    private fun pageParams(apiVersion: Int, start: Int, limit: Int): MutableList<Pair<String, String>> {
        val pageParams = mutableListOf<Pair<String, String>>()
        pageParams += SVSApiParamWithoutDoubleQuoted("additional", "device,video,record,schedule")
        pageParams += serverFilterParams()

        // Versions below 8 send only the additional fields and any owner filter.
        if (!supportsPaging(apiVersion)) return pageParams
        pageParams += SVSApiParam("basic", true)
        pageParams += SVSApiParam("streamInfo", true)
        pageParams += SVSApiParam("optimize", true)
        pageParams += SVSApiParam("ptz", true)
        pageParams += SVSApiParam("fisheye", true)
        pageParams += SVSApiParam("deviceOutCap", true)
        pageParams += SVSApiParam("blGetMulticastInfo", true)
        pageParams += SVSApiParam("blSkipHybridRec", true)
        pageParams += SVSApiParam("blSkipDisableDualRec", true)
        pageParams += SVSApiParam("start", start)
        pageParams += SVSApiParam("limit", limit)
        return pageParams
    }

    private fun serverFilterParams(): List<Pair<String, String>> {
        // Without an owner id no filter is sent.
        val currentOwnerDsId = ownerDsId ?: return emptyList()
        return listOf(
            SVSApiParam("blServerChecked", true),
            SVSApiParam("ownerDsId", currentOwnerDsId),
        )
    }

    protected fun supportsPaging(apiVersion: Int): Boolean {
        return 8 <= apiVersion
    }

    private companion object {
        const val CAM_PAGE_SIZE = 1000
        const val CAM_PAGE_FETCH_WORKERS = 3
        const val MAX_RETRY_TIMES = 3
        const val PAGE_READ_TIMEOUT_SECONDS = 60L

        @OptIn(ExperimentalCoroutinesApi::class)
        val pageFetchDispatcher: CoroutineDispatcher = Dispatchers.IO.limitedParallelism(CAM_PAGE_FETCH_WORKERS)
    }
}
