/*
 * When a snapshot save finishes with data, passes the returned snapshot id to the shared snapshot
 * viewer controller; a null result or missing data is ignored.
 */
package com.zalvono.dscam.views

import com.zalvono.dscam.snapshot.SnapshotViewerController
import com.zalvono.dscam.snapshot.vos.SrvSnapshotSaveVo
import com.zalvono.dscam.tasks.AbstractNetworkTask

internal object TakeSnapshotCompleteListener : AbstractNetworkTask.OnCompleteListener<SrvSnapshotSaveVo?> {
    override fun onComplete(result: SrvSnapshotSaveVo?) {
        val vo = result?.data ?: return
        SnapshotViewerController.getInstance()
                .updatePlayerViewerSnapshotId(vo.snapshotId)
    }
}
