/*
 * Shows a device detail screen with a toolbar, inflates the detail layout into the shared
 * container, and places a preference fragment there with fixed location and Wi-Fi values.
 */
package com.zalvono.dscam.homemode

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.zalvono.dscam.R
import com.zalvono.dscam.activities.ToolbarActivity

class HomeModeDeviceDetailActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        setToolBar(com.zalvono.svslib.core.R.id.toolbar)
        setDisplayHomeAsUpEnabled(true)
        setTitle("DeviceName")

        LayoutInflater.from(this@HomeModeDeviceDetailActivity)
                .inflate(R.layout.activity_homemode_device_detail, findViewById<FrameLayout>(R.id.container))

        // The values are set before commit, when the fragment has no preferences yet, so its
        // setters cannot show them; its onResume applies them later.
        supportFragmentManager.beginTransaction()
                .replace(R.id.preference_container, HomeModeDeviceDetailPreferenceFragment().apply {
                    deviceLocation = "Home"
                    wifi = "Example Wifi"
                })
                .commit()
    }
}
