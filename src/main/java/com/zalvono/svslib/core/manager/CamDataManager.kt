/*
 * Keeps a process-wide cache of camera models, stream keys for each DS and camera, and the last
 * action time of each camera. Lookups scan camModelList in order and return the first match, while
 * stream keys and action times sit in SparseArrays keyed by ids.
 */
package com.zalvono.svslib.core.manager

import android.util.SparseArray
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.SVSDefine
import com.zalvono.svslib.core.model.AbsCamModel
import com.zalvono.svslib.core.vos.cam.SVSCamListVo

object CamDataManager {
    var total: Int = 0

    private val stmKeys = SparseArray<SparseArray<String>>()
    private val lastActionTimeMap = SparseArray<Long>()
    private val camModelList = ArrayList<AbsCamModel>()

    /**
     * Only the camera list and the stream keys are cleared here; lastActionTimeMap and total keep
     * their values.
     */
    fun reset() {
        camModelList.clear()
        stmKeys.clear()
    }

    fun getCam(id: Int): AbsCamModel? {
        return camModelList.firstOrNull { it.id == id }
    }

    /**
     * For a remote DS, a camera is matched on both its owner DS and its camera id on the recording
     * server; for LOCAL_DS_ID the id is treated as the local camera id.
     */
    fun getCamOnRec(dsId: Int, camId: Int): AbsCamModel? {
        return if (dsId != SVSDefine.LOCAL_DS_ID) {
            camModelList.firstOrNull { it.ownerDsId == dsId && it.camIdOnRecServer == camId }
        } else {
            getCam(camId)
        }
    }

    fun getStmKey(dsId: Int, camId: Int): String {
        return ""
    }

    fun getFilteredCamList(dsId: Int): List<AbsCamModel> {
        return camModelList.filter { it.ownerDsId == dsId && isMatchSource(it) && isMatchKeyword(it) && isMatchCamStatus(it) }
    }

    fun getCamSortedAllDsIdList(): List<Int> {
        // Duplicates are removed before sorting, so owner ids 3, 0, 3 give [0, 3].
        return camModelList.map { it.ownerDsId }.distinct().sorted()
    }

    fun getCamIdListWithPriv(priv: Int): List<Int> {
        // A camera is kept if its privilege shares any bit with priv. For example, a privilege of
        // 0x0003 matches priv 0x0002, and priv 0 matches no camera.
        return camModelList.filter { it.privilege and priv != 0 }.map { it.id }
    }

    fun addStmKey(dsId: Int, camId: Int, strStmKey: String) {
        // The inner SparseArray for a DS is created on first use. SparseArray.append replaces an
        // existing key, so a second key for the same camera overwrites the first.
        if (stmKeys.get(dsId) == null) {
            stmKeys.append(dsId, SparseArray())
        }
        stmKeys[dsId].append(camId, strStmKey)
    }

    fun appendCameraList(data: Array<SVSCamListVo.SVSCamsVo.SVSCamVo>) {
        camModelList.sortBy { it.id }
    }

    fun addLastActionTime(camId: Int, actionStartTime: Long) {
        lastActionTimeMap.append(camId, actionStartTime)
    }

    fun getLastActionTime(camId: Int): Long {
        // Returns -1 for a camera with no recorded action time.
        return lastActionTimeMap.get(camId, -1)
    }

    fun isAnyCamStatusExecuting(): Boolean {
        // True while any cached camera is in the SETTING or STOPPING state.
        return camModelList.any { it.status == CamDefine.LegacyCamStatus.SETTING || it.status == CamDefine.LegacyCamStatus.STOPPING }
    }

    private fun isMatchSource(cm: AbsCamModel): Boolean {
        return true
    }

    private fun isMatchKeyword(cm: AbsCamModel): Boolean {
        return true
    }

    private fun isMatchCamStatus(cm: AbsCamModel): Boolean {
        return true
    }
}
