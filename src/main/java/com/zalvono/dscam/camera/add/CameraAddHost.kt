/*
 * Declares one method that takes an Intent for launching camera adding.
 */
package com.zalvono.dscam.camera.add

import android.content.Intent

interface CameraAddHost {
    fun launchCameraAdd(intent: Intent)
}
