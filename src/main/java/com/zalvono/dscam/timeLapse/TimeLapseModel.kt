/*
 * Adapts the base recording model to time-lapse recordings. status is not stored: the getter
 * derives it from the recording and archived flags, and the setter turns a status ordinal back
 * into those flags. update copies the path, task id and recording flag after the base class has
 * run its own update.
 */
package com.zalvono.dscam.timeLapse

import com.zalvono.svslib.core.define.RecDefine
import com.zalvono.svslib.core.model.RecModel
import com.zalvono.svslib.core.vos.rec.SVSRecListVo

class TimeLapseModel : RecModel {

    val eventType = 3

    var taskId = -1
    override var status: Int
        get() {
            // recording is tested first, so a recording that is also archived reports RECORDING,
            // not LOCKED.
            return when {
                recording -> {
                    RecDefine.RecStatus.RECORDING
                }
                archived -> {
                    RecDefine.RecStatus.LOCKED
                }
                else -> {
                    RecDefine.RecStatus.RECORDED
                }
            }.ordinal
        }
        set(value) {
            // An ordinal outside these three statuses leaves both flags unchanged.
            when {
                value == RecDefine.RecStatus.RECORDED.ordinal -> {
                    recording = false
                    archived = false
                }
                value == RecDefine.RecStatus.RECORDING.ordinal -> {
                    recording = true
                    archived = false
                }
                value == RecDefine.RecStatus.LOCKED.ordinal -> {
                    recording = false
                    archived = true
                }
            }
        }
    var recording: Boolean = false

    constructor() : super()
    constructor(data: SVSRecListVo.SVSRecsVo.SVSRecVo) : super(data)

    override fun update(recVo: SVSRecListVo.SVSRecsVo.SVSRecVo) {
        // The base update runs first, so the assignments below replace whatever it set, including
        // fileName, which becomes the record's path.
        super.update(recVo)
        fileName = recVo.path
        taskId = recVo.taskId
        recording = recVo.recording
    }
}
