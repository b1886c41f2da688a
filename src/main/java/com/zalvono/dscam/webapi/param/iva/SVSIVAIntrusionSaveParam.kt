/*
 * Builds the save request for an intrusion detection task. The primary constructor passes taskId >
 * 0 to SVSIVASaveParam. Its init takes the inherited pairs and, when isEditMode is false, adds a
 * full default task: people and vehicle detection, a three-point fence line, both directions, and
 * fixed naming and size options. The secondary constructor delegates with isEnable true and then
 * appends whichever settings it was given through the inherited appendParam.
 */
package com.zalvono.dscam.webapi.param.iva

import android.graphics.PointF
import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.svslib.core.define.SVSDVADefine
import com.zalvono.svslib.core.util.SVSApiParam

/**
 * SVSIVAIntrusionSaveParam :
 * intrusion detection webapi parameter
 */

class SVSIVAIntrusionSaveParam(
    dsId: Int,
    camId: Int,
    taskId: Int = 0,
    isEnable: Boolean = false
) : SVSIVASaveParam(
    dsId,
    camId,
    taskId,
    isEnable,
    taskId > 0
) {

    /**
     * Output example:
     * 0.3,0.6,0.5,0.5,0.7,0.6
     */
    private val defaultFenceLine: String by lazy {
        listOf(PointF(0.3f, 0.6f), PointF(0.5f, 0.5f), PointF(0.7f, 0.6f)).joinToString(",") {
            (it.x.toString() + "," + it.y)
        }
    }

    constructor(
        dsId: Int,
        camId: Int,
        taskId: Int = 0,
        detectionMode: CamEditDefine.SmartDetectionMode? = null,
        fenceLine: String? = null,
        detectDirection: CamEditDefine.DetectionDirection? = null,
        enableSwitchDirection: Boolean? = null
    ) : this(dsId, camId, taskId, true) {

        // The primary constructor and its init have already run at this point, so these calls come
        // after pairs is set.
        appendParam(fenceLine, "fence_line")
        appendParam(detectionMode, "det_fg_obj") { it?.value }

        // A direction mask is sent only when both detectDirection and enableSwitchDirection are
        // non-null. TwoWay gives IN and OUT; any other direction gives OUT if enableSwitch is true
        // and IN if it is false.
        detectDirection?.let {
            enableSwitchDirection?.let { enableSwitch ->
                val directions = when (detectDirection) {
                    CamEditDefine.DetectionDirection.TwoWay -> listOf(
                        SVSDVADefine.DVAObjectDirection.DIRECTION_IN,
                        SVSDVADefine.DVAObjectDirection.DIRECTION_OUT
                    )
                    else -> listOf(
                        if (enableSwitch) {
                            SVSDVADefine.DVAObjectDirection.DIRECTION_OUT
                        } else {
                            SVSDVADefine.DVAObjectDirection.DIRECTION_IN
                        }
                    )
                }

                appendParam(SVSDVADefine.DVAObjectDirection.getMask(directions), "fence_dir_flag")
            }
        }
    }

    private val pairs: ArrayList<Pair<String, String>>

    /**
     * Relies on defaultFenceLine being declared above. Property initializers run in order, and its
     * lazy delegate must exist before appendDefaultTaskParam reads it.
     */
    init {
        pairs = super.getPairs()
        if (!isEditMode) {
            appendDefaultTaskParam(pairs)
        }
    }

    override fun getPairs(): ArrayList<Pair<String, String>> {
        return pairs
    }

    private fun appendDefaultTaskParam(pairs: ArrayList<Pair<String, String>>) = pairs.run {
        // extra param
        add(SVSApiParam("created_by_synocam", true))

        // default detection mode
        add(
            SVSApiParam(
                "det_fg_obj",
                CamEditDefine.SmartDetectionMode.PeopleVehicle.value
            )
        )

        // common param
        add(
            SVSApiParam(
                "analyze_type",
                SVSDVADefine.DVAAnalyzeType.VIRTUAL_FENCE.value
            )
        )
        add(SVSApiParam("fence_line", defaultFenceLine))
        add(
            SVSApiParam(
                "fence_dir_flag",
                SVSDVADefine.DVAObjectDirection.getMaskArgs(
                    SVSDVADefine.DVAObjectDirection.DIRECTION_IN,
                    SVSDVADefine.DVAObjectDirection.DIRECTION_OUT
                )
            )
        )
        // actFromHost is true only for dsId 0; for example, dsId 3 sends false.
        add(SVSApiParam("actFromHost", dsId == 0))
        add(SVSApiParam("name", "SynoCam_IntrusionDetection"))
        add(SVSApiParam("people_display_info", 17))
        add(SVSApiParam("min_obj_size_option", 1))
        add(SVSApiParam("min_obj_size", 0.2f))
    }
}
