/*
 * Reads the last `count` cameras of the list in two paged requests. The first asks for one camera
 * only to learn the total, and the second starts at total minus count. It uses the version lookup,
 * paging check, page request and hasData inherited from SrvCameraListTask.
 */
package com.zalvono.dscam.tasks.camera

import com.zalvono.svslib.core.vos.cam.SVSCamListVo
import kotlin.math.max

open class SrvCameraListTailTask(
        private val count: Int) : SrvCameraListTask() {

    init {
        // A count of zero or less fails here, so the limit sent later is at least 1.
        require(count > 0) { "A camera list tail needs at least one camera, got $count" }
    }

    override fun doNetworkAction(): SVSCamListVo? {
        val apiVersion = supportedApiVersion()
        if (!supportsPaging(apiVersion)) {
            throw UnsupportedOperationException(
                    "Camera list version $apiVersion cannot be read from its tail")
        }

        // Read one camera first to learn the total, then fetch the last `count` cameras
        val firstPage = requestCameraPage(apiVersion = apiVersion, start = 0, limit = 1)
        // Returns null if the first page is null or fails hasData.
        val total = firstPage?.takeIf { hasData(it) }?.data?.total ?: return null
        // For total 10 and count 3 the request gets start 7 and limit 3. For total 2 and count 5,
        // start is clamped to 0 and the limit stays 5.
        return requestCameraPage(
                apiVersion = apiVersion,
                start = max(0, total - count),
                limit = count,
        )?.takeIf { hasData(it) }
    }
}
