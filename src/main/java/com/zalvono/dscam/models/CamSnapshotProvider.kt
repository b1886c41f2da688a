/*
 * Lets a camera model fetch a snapshot through its own repository; the one-argument overload sends
 * empty credentials, while CamAddModel passes its stored account and password.
 */
package com.zalvono.dscam.models

import android.content.Context
import android.graphics.Bitmap
import com.zalvono.dscam.repositories.CamSnapShotRepository

interface CamSnapshotProvider: NetworkInfoProvider, CamHardwareInfoProvider {
    val camSnapshotRepo: CamSnapShotRepository

    suspend fun querySnapshot(context: Context, account: String = "", password: String = ""): Bitmap? {
        return camSnapshotRepo.getSnapShot(context, account, password)
    }

    suspend fun querySnapshot(context: Context): Bitmap? {
        return querySnapshot(context, "", "")
    }
}
