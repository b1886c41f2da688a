/*
 * Starts a camera search through the web API and polls its results page by page, passing each
 * page's filtered cameras to an optional callback. getBatchResult first gets a search pid from
 * triggerSearch, then hands it to internalGetBatchResult. That method calls itself once per page,
 * so each callback runs before the next query is sent.
 */
package com.zalvono.dscam.cameraadd

import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSearchQueryVo
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSearchQueryVo.SVSCamSearchResultVos.SVSCamSearchResultVo
import com.zalvono.dscam.vos.svswebapi.camera.add.SVSCamSearchStartVo
import com.zalvono.dscam.webapi.SVSCamAddApiBehavior
import com.zalvono.dscam.webapi.manager.CamAddApiManager
import com.zalvono.dscam.webapi.manager.query
import com.zalvono.dscam.webapi.param.camera.add.SVSCamSearchQueryParam
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

class SynoCamUpnpSearchRepository : TagName {

    suspend fun getBatchResult(onBatchResult: (suspend (List<SVSCamSearchResultVo>) -> Unit)? = null) {
        val pid = triggerSearch()
        LogUtility.i(tagName,"start cam search, pid: $pid")
        internalGetBatchResult(pid, 0, onBatchResult)
    }

    /**
     * Yields -1 when the response or its data is missing, and that pid is still used for polling.
     */
    private suspend fun triggerSearch(): Int {
        return CamAddApiManager.query<SVSCamSearchStartVo>(SVSCamAddApiBehavior.SEARCH_START).response?.data?.pid ?: -1
    }

    private suspend fun internalGetBatchResult(pid: Int, offset: Int, onBatchResult: (suspend (List<SVSCamSearchResultVo>) -> Unit)? = null) {
        // A missing response ends polling without any callback or log line.
        val searchResult = CamAddApiManager.query<SVSCamSearchQueryVo>(SVSCamAddApiBehavior.SEARCH_QUERY,SVSCamSearchQueryParam(pid, offset)).response ?: return
        // When searchStatus is false polling stops, and cameras in this last response are never
        // delivered.
        if (!searchResult.data.searchStatus ) {
            return
        }
        // Only results whose isSynoCam() is true reach the callback, while the log below also
        // reports the unfiltered counts.
        val cams = searchResult.data.camList.filter {
            it.isSynoCam()
        }
        LogUtility.i(tagName,"polling cam search result," +
                "total: ${searchResult.data.camCount}, " +
                "response: ${searchResult.data.camList.size}, " +
                "filtered: ${cams.size}")
        // The next offset comes from the reported camCount, not the list size, so a first call at
        // offset 0 reporting 3 cameras queries next at offset 3.
        onBatchResult?.invoke(cams)
        // keep polling from the current camera count until the search reports it has stopped
        internalGetBatchResult(pid, searchResult.data.camCount, onBatchResult)
    }

}
