/*
 * Loads camera model capabilities from the server into SynoCamCapabilitiesCache on an IO scope,
 * sharing one request among concurrent callers. The prefetch call starts or joins a fetch without
 * waiting for it. The await call returns at once while the cache is valid, and otherwise suspends
 * until the shared fetch ends. Failures are logged and swallowed, so awaiting completes even when
 * nothing was cached.
 */
package com.zalvono.dscam.utils

import com.zalvono.dscam.misc.LogCategory
import com.zalvono.dscam.synocam.SynoCamCapabilitiesCache
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.dscam.tasks.camera.SVSGetSynoCamModelEnumTask
import com.zalvono.svslibx.log.SLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

object CameraCapabilitiesUtil {

    /**
     * SupervisorJob keeps one failed fetch from cancelling the scope, so later fetches can still
     * start.
     */
    private val capabilitiesScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var inFlightFetch: Deferred<Unit>? = null

    private suspend fun fetchCameraCapabilities() {
        try {
            val response = SVSGetSynoCamModelEnumTask().query().response
            // A null response, data or model list leaves the cache unchanged and logs nothing.
            response?.data?.synocamModels?.let { models ->
                SynoCamCapabilitiesCache.updateCache(models.map {
                    SynoCamCapability.RemoteBacked(
                        it.model,
                        it.isWireless,
                        it.getProductCodeList(),
                        it.icon,
                        it.aspectRatioFovs
                    )
                })
                SLog.d(LogCategory.ApiResult, "Camera capabilities cached: ${models.size} models")
            }
        } catch (e: Exception) {
            // Catching here lets the Deferred complete normally, so awaiting callers resume with
            // the cache as it was.
            SLog.e(LogCategory.ApiResult, "Failed to fetch camera capabilities, using local fallback", e)
        }
    }

    // Reuses the running fetch if there is one, otherwise starts a new one
    @Synchronized
    private fun startOrJoinCapabilitiesFetch(): Deferred<Unit> {
        // A finished fetch is not reused, so a call after it ends starts a fresh request, even
        // when the last one failed.
        inFlightFetch?.takeIf { it.isActive }?.let { return it }
        return capabilitiesScope.async {
            fetchCameraCapabilities()
        }.also { inFlightFetch = it }
    }

    @JvmStatic
    fun prefetchCameraCapabilities() {
        startOrJoinCapabilitiesFetch()
    }

    suspend fun awaitCameraCapabilities() {
        if (SynoCamCapabilitiesCache.isCacheValid()) return
        startOrJoinCapabilitiesFetch().await()
    }
}
