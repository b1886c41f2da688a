/*
 * Holds the task-list reply as read from JSON: SerializedName keeps the server's field names, and
 * the getters turn the private raw numbers and the fence string into define values and points on
 * every read, with nothing cached. For the fence string "10,20,30,40,50" the numbers pair up as
 * (10,20) and (30,40), and the odd 50 is dropped. A token that is not a number is skipped before
 * pairing, so it shifts every later pair. A null fence string gives no points.
 */
package com.zalvono.dscam.vos.svswebapi.iva

import android.graphics.PointF
import com.google.gson.annotations.SerializedName
import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.svslib.core.define.SVSDVADefine
import com.zalvono.svslib.core.vos.BasicVo

/**
 * IVA ListTask: the analytics tasks of the server.
 */
class SVSIVAListVo(val data: SVSIVADataVo?) : BasicVo() {

    /**
     * task may be null, so callers check it before iterating; only detectRegion below falls back
     * to an empty list.
     */
    class SVSIVADataVo(val task: List<SVSIVATaskVo>?) {

        /**
         * One analytics task. Enumerated values come as the server's numbers and are read through
         * their define.
         */
        class SVSIVATaskVo(
            val id: Int,
            @SerializedName("camera_id") val cameraId: Int,
            val enable: Boolean,
            @SerializedName("analyze_type") private val analyzeTypeValue: Int,
            @SerializedName("det_fg_obj") private val detectionModeValue: Int,
            @SerializedName("fence_line") private val fenceLineValue: String?,
            @SerializedName("fence_dir_flag") val fenceDirFlag: Int,
            @SerializedName("region_type") private val regionTypeValue: Int,
            @SerializedName("det_region") private val detRegion: List<List<PointF>>?,
            @SerializedName("det_region_cnt") val detectRegionCount: Int,
            @SerializedName("enable_both_people_vehicle_detected") val recordWhenBothDetect: Boolean,
            @SerializedName("people_record_setting") private val peopleRecordSettingValue: Int,
            @SerializedName("vehicle_record_setting") private val vehicleRecordSettingValue: Int
        ) {
            /**
             * Each getter passes its raw number through the define's get on every read. Only these
             * mapped values are public, while fenceDirFlag and detectRegionCount stay raw.
             */
            val analyzeType: SVSDVADefine.DVAAnalyzeType get() = SVSDVADefine.DVAAnalyzeType.get(analyzeTypeValue)
            val detectionMode: CamEditDefine.SmartDetectionMode get() = CamEditDefine.SmartDetectionMode.get(detectionModeValue)
            val regionType: SVSDVADefine.DVARegionType get() = SVSDVADefine.DVARegionType.get(regionTypeValue)
            /**
             * A missing det_region gives an empty list instead of null, so callers can loop over
             * the regions without a check.
             */
            val detectRegion: List<List<PointF>> get() = detRegion ?: emptyList()
            /** The fence line's points, sent as "x1,y1,x2,y2,...". */
            val fenceLine: List<PointF>
                get() = fenceLineValue.orEmpty().split(",").mapNotNull { it.trim().toFloatOrNull() }
                    .chunked(2).filter { it.size == 2 }.map { PointF(it[0], it[1]) }
            /**
             * People and vehicles use the same define but are read from separate raw numbers.
             */
            val peopleRecordSetting: SVSDVADefine.DVATargetRecordSetting
                get() = SVSDVADefine.DVATargetRecordSetting.get(peopleRecordSettingValue)
            val vehicleRecordSetting: SVSDVADefine.DVATargetRecordSetting
                get() = SVSDVADefine.DVATargetRecordSetting.get(vehicleRecordSettingValue)
        }
    }
}
