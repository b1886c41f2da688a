package com.zalvono.DScam.views

import com.zalvono.DScam.snapshot.SnapshotViewerController
import com.zalvono.DScam.snapshot.vos.SrvSnapshotSaveVo
import com.zalvono.DScam.tasks.NetworkTask

internal object TakeSnapshotCompleteListener : NetworkTask.OnCompleteListener<SrvSnapshotSaveVo?> {
    override fun onComplete(result: SrvSnapshotSaveVo?) {
        // A null result or missing data leaves the viewer's snapshot id unchanged.
        val vo = result?.data ?: return
        SnapshotViewerController.getInstance()
                .updatePlayerViewerSnapshotId(vo.snapshotId)
    }
}
