/*
 * A preference row for one scanned Wi-Fi access point. Assigning data sets the title to the SSID,
 * chooses a signal icon from the RSSI and a lock icon for secured networks, then calls
 * notifyChanged to redraw.
 */
package com.zalvono.dscam.views

import android.content.Context

import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.wireless.ApDisplayInfo
import com.zalvono.dscam.camera.add.wireless.SecurityMode

class WifiTextPreference(context: Context) : DecorateTextPreference(context) {
    companion object {
        private const val RSSI_STRONG_LOWER_BOUND = -50
        private const val RSSI_MEDIUM_LOWER_BOUND = -70
    }

    var customEndIcon = false

    var data: ApDisplayInfo? = null
        set(value) {
            field = value

            title = value?.ssid ?: ""

            value?.let {
                startIconId = when {
                    // The thresholds are strict: -45 gives strong, -50 and -60 give medium, -70
                    // and below give weak. Null data keeps the previous start icon.
                    it.rssi > RSSI_STRONG_LOWER_BOUND -> R.drawable.icon_wifi_strong
                    it.rssi > RSSI_MEDIUM_LOWER_BOUND -> R.drawable.icon_wifi_medium
                    else -> R.drawable.icon_wifi_weak
                }
            }

            // customEndIcon is read only here, so it must be set before data. Null data still
            // shows the lock unless customEndIcon is true.
            endIconId = if (customEndIcon || listOf(SecurityMode.None).contains(value?.security)) 0
            else R.drawable.icon_wifi_lock

            notifyChanged()
        }

    init {
        startIconId = R.drawable.icon_wifi_strong
    }
}
