package com.zalvono.svslib.core.manager

import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide
import com.zalvono.svslib.core.model.SVSManager

/**
 * Camera snapshots are loaded through Glide (CamModel.querySnapshot); this drops the images held
 * in memory, so nothing of the last session shows after a logout.
 */
object CamSnapshotManager {
    fun reset() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(SVSManager.context).clearMemory()
        } else {
            // Glide clears its memory cache on the main thread only.
            Handler(Looper.getMainLooper()).post { Glide.get(SVSManager.context).clearMemory() }
        }
    }
}
