/*
 * Turns each recording range-export or thumbnail behavior into a new network task, after checking
 * that the param is the class that behavior needs. The object keeps no state, so calls for
 * different behaviors do not affect one another.
 */
package com.zalvono.dscam.webapi.manager

import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.tasks.recording.SVSRecordingGetRangeExportProgressTask
import com.zalvono.dscam.tasks.recording.SVSRecordingGetThumbnailTask
import com.zalvono.dscam.tasks.recording.SVSRecordingOnRangeExportDoneTask
import com.zalvono.dscam.tasks.recording.SVSRecordingRangeExportTask
import com.zalvono.dscam.webapi.SVSRecordingApiBehavior
import com.zalvono.dscam.webapi.param.recording.RecordingGetRangeExportProgressParam
import com.zalvono.dscam.webapi.param.recording.RecordingGetThumbnailParam
import com.zalvono.dscam.webapi.param.recording.RecordingOnRangeExportDoneParam
import com.zalvono.dscam.webapi.param.recording.RecordingRangeExportParam

internal object RecordingRangeExportApiManager : WebApiManagerProtocol<SVSRecordingApiBehavior> {

    /**
     * Each branch gives either a task or null, and the elvis after the when turns any null into
     * IllegalArgumentException. For example, GET_THUMBNAIL with an EmptyParam fails the cast to
     * RecordingGetThumbnailParam, gives null, and throws "Bad api param".
     */
    override fun getTask(behavior: SVSRecordingApiBehavior, param: ApiParam): NetworkTask<Any, Any, *> {
        return when (behavior) {
            // The param class must match the behavior exactly: a
            // RecordingGetRangeExportProgressParam sent with RANGE_EXPORT is rejected.
            SVSRecordingApiBehavior.RANGE_EXPORT -> (param as? RecordingRangeExportParam)?.let {
                SVSRecordingRangeExportTask(it) as NetworkTask<Any, Any, *>
            }
            SVSRecordingApiBehavior.GET_RANGE_EXPORT_PROGRESS -> (param as? RecordingGetRangeExportProgressParam)?.let {
                SVSRecordingGetRangeExportProgressTask(it) as NetworkTask<Any, Any, *>
            }
            SVSRecordingApiBehavior.ON_RANGE_EXPORT_DONE -> (param as? RecordingOnRangeExportDoneParam)?.let {
                SVSRecordingOnRangeExportDoneTask(it) as NetworkTask<Any, Any, *>
            }
            // A new branch added to the enum must also be added here, because the when is used as
            // an expression and must cover every behavior.
            SVSRecordingApiBehavior.GET_THUMBNAIL -> (param as? RecordingGetThumbnailParam)?.let {
                SVSRecordingGetThumbnailTask(it) as NetworkTask<Any, Any, *>
            }
        } ?: throw IllegalArgumentException("Bad api param")
    }
}
