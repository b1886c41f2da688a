/*
 * Builds the save request for a people and vehicle detection task by handing each optional
 * constructor argument to the inherited appendParam with its request key. Enums are sent as their
 * value or ordinal, and the two record-by-rule flags are turned into DVATargetRecordSetting
 * values.
 */
package com.zalvono.dscam.webapi.param.iva

import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.svslib.core.define.SVSDVADefine

/**
 * People and vehicle detection webapi parameter
 */

class SVSIVAPeopleVehicleDetectionSaveParam(
    dsId: Int,
    camId: Int,
    taskId: Int,
    detectionMode: CamEditDefine.SmartDetectionMode? = null,
    recordWhenBothDetect: Boolean? = null,

    // detection region
    regionType: SVSDVADefine.DVARegionType? = null,
    region: String? = null,
    regionCount: Int? = null,

    // people detection param
    isPeopleRecordByRule: Boolean? = null,
    isEnablePeopleRecordLoitering: Boolean? = null,
    peopleRecordLoiteringThreshold: Int? = null,
    isEnableCrowdedDetect: Boolean? = null,
    crowdedDetectThreshold: Int? = null,
    peopleNoTriggerStationary: Boolean? = null,

    // vehicle detection param
    isVehicleRecordByRule: Boolean? = null,
    vehicleRecordLoiteringThreshold: Int? = null,
    vehicleNoTriggerStationary: Boolean? = null

) : SVSIVASaveParam(dsId, camId, taskId) {
    init {
        // Detection mode goes out as its value; a null mode yields null from the converter.
        appendParam(detectionMode, "det_fg_obj") { it?.value }
        appendParam(recordWhenBothDetect, "enable_both_people_vehicle_detected")

        // Region type is sent as its enum ordinal, so reordering the DVARegionType constants
        // changes what is sent.
        appendParam(regionType, "region_type") { it?.ordinal }
        appendParam(region, "det_region")
        appendParam(regionCount, "det_region_cnt")

        // people detection param
        appendParam(
            isPeopleRecordByRule,
            "people_record_setting"
        ) {
            // Only true maps to RECORD_BY_RULES; false, or null if the converter receives it, maps
            // to RECORD_ALL.
            if (it == true) {
                SVSDVADefine.DVATargetRecordSetting.RECORD_BY_RULES.value
            } else {
                SVSDVADefine.DVATargetRecordSetting.RECORD_ALL.value
            }
        }
        // People loitering has both an enable key and a threshold key; the vehicle side below
        // sends only min_duration_vehicle.
        appendParam(isEnablePeopleRecordLoitering, "enable_min_duration")
        appendParam(peopleRecordLoiteringThreshold, "min_duration")
        appendParam(isEnableCrowdedDetect, "enable_too_many_people_in_region")
        appendParam(crowdedDetectThreshold, "too_many_people_in_region_threshold")
        appendParam(peopleNoTriggerStationary, "enable_no_trigger_stationary_people")

        // vehicle detection param
        appendParam(
            isVehicleRecordByRule,
            "vehicle_record_setting"
        ) {
            // Same mapping as for people: true gives RECORD_BY_RULES, anything else gives
            // RECORD_ALL.
            if (it == true) {
                SVSDVADefine.DVATargetRecordSetting.RECORD_BY_RULES.value
            } else {
                SVSDVADefine.DVATargetRecordSetting.RECORD_ALL.value
            }
        }
        appendParam(vehicleRecordLoiteringThreshold, "min_duration_vehicle")
        appendParam(
            vehicleNoTriggerStationary,
            "enable_no_trigger_stationary_vehicle"
        )
    }
}
