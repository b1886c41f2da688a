/*
 * Maps each IMP4 behavior to a new task built from that behavior's matching parameter type.
 */
package com.zalvono.dscam.webapi.manager

import com.zalvono.dscam.tasks.NetworkTask
import com.zalvono.dscam.tasks.snapshot.CamGetImp4Task
import com.zalvono.dscam.tasks.snapshot.Imp4SnapshotSaveTask
import com.zalvono.dscam.tasks.snapshot.RecordingGetImp4Task
import com.zalvono.dscam.webapi.SVSImp4ApiBehavior
import com.zalvono.dscam.webapi.param.imp4.SVSCameraIpm4Param
import com.zalvono.dscam.webapi.param.imp4.SVSRecordingImp4Param
import com.zalvono.dscam.webapi.param.imp4.SVSRetrospectImp4SnapshotParam

object Imp4ApiManager: WebApiManagerProtocol<SVSImp4ApiBehavior> {

    override fun getTask(behavior: SVSImp4ApiBehavior, param: ApiParam): NetworkTask<Any, Any, out Any?> {
        return when(behavior) {
            // Unlike CamAddApiManager, these casts are hard. The wrong parameter type throws
            // ClassCastException rather than returning null, so callers must pair each behavior
            // with its own param class.
            SVSImp4ApiBehavior.GET_CAMERA_IMP4 -> CamGetImp4Task(param as SVSCameraIpm4Param)
            SVSImp4ApiBehavior.GET_RECORDING_IMP4 -> RecordingGetImp4Task(param as SVSRecordingImp4Param)
            SVSImp4ApiBehavior.SAVE_IMP4_SNAPSHOT_TASK -> Imp4SnapshotSaveTask(param as SVSRetrospectImp4SnapshotParam)
        }
    }
}
