/*
 * Describes one page of a recording list as read-only Kotlin classes. Every constructor parameter
 * has a default, so each class can be built with no arguments, and the recordings sit in events
 * next to the page's offset and total counters.
 */
package com.zalvono.svslib.core.vos.rec

import com.zalvono.svslib.core.vos.BasicVo

/** Reply of Recording List (and TimeLapse.Recording List / Event Query): one page of recordings. */
class SVSRecListVo(val data: SVSRecsVo? = null) : BasicVo() {

    /**
     * events is nullable with no empty default, so callers treat null as a page without
     * recordings. offset and total stay 0 unless given.
     */
    class SVSRecsVo(
        val events: Array<SVSRecVo>? = null,
        val offset: Int = 0,
        val total: Int = 0
    ) {
        /** One recording as the server lists it; times in seconds. */
        class SVSRecVo(
            val id: Int = 0,
            val cameraId: Int = 0,
            val camIdOnRecServer: Int = 0,
            val idOnRecServer: Int = 0,
            val dsId: Int = 0,
            val mountId: Int = 0,
            val archId: Int = 0,
            val cameraName: String = "",
            val startTime: Long = 0,
            val stopTime: Long = 0,
            val mode: Int = 0,
            val reason: Int = 0,
            val recording: Boolean = false,
            val archived: Boolean = false,
            val isDualRec: Boolean = false,
            val isC2Rec: Boolean = false,
            val path: String = "",
            val taskId: Int = -1,
            val frameCount: Long = 0,
            val eventSize: Double = 0.0,
            val videoCodec: String = "",
            val audioCodec: String = "",
            val width: Int = 0,
            val height: Int = 0,
            val isG726LE: Boolean = false,
            val snapshot_medium: String? = null
        )
    }
}
