/*
 * Drives the auto switch screen from PrefUtils, HomeModeUtils and HomeModeManager. The GPS assist
 * listener writes its setting and returns true. The auto switch and the two trigger switches
 * return false, and updateView redraws them from stored state once the work ends. Turning a
 * trigger on runs a chain: location permissions through requestPermissions and
 * onRequestPermissionsResult, then, for the location trigger, the system location check, whose
 * answer arrives in onActivityResult. Every trigger change restarts GeoLocationManager monitoring.
 * While the fragment is resumed, HomeModeManager's status and location listeners keep the view
 * current.
 */
package com.zalvono.dscam.homemode

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.GeofenceLocationActivity
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.utils.HomeModeUtils
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory
import com.zalvono.svslib.ui.preference.base.SVSSwitchPreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Auto switch settings of home mode: binding this phone to the server (auto switch), and the
 * triggers that tell it is home: the home location (geofence, with optional GPS assist) and the
 * home Wi-Fi networks. The activity reports whether the setting was saved: auto switch on needs at
 * least one trigger, or HomeModeManager turns it off again.
 */
class HomeModeAutoSwitchPreferenceFragment : PreferenceFragmentWithLifecycleLog(), TagName {

    private val prefAutoSwitch: SVSSwitchPreference by pref("auto_switch")
    private val locationCategory: SVSPreferenceCategory by pref("location_category")
    private val wifiCategory: SVSPreferenceCategory by pref("wifi_category")
    private val prefUseLocation: SVSSwitchPreference by pref("use_location")
    private val prefHomeLocation: Preference by pref("home_location")
    private val prefGpsAssist: SVSSwitchPreference by pref("gps_assist")
    private val prefUseWifi: SVSSwitchPreference by pref("use_wifi")
    private val prefHomeWifi: Preference by pref("home_wifi")

    /**
     * One listener object serves both registrations, so the same instance is passed to the remove
     * calls in onPause.
     */
    private val homeModeListener = HomeModeManager.HomeModeDataChangedListener { updateView() }

    /**
     * True when this phone is not bound, or when it is bound with a trigger on. For example, bound
     * with both triggers off gives false.
     */
    fun isAutoSwitchSettingSaved(): Boolean =
        !HomeModeUtils.isThisDeviceBinding() || PrefUtils.isGeoFenceEnabled() || PrefUtils.isGeofenceWiFiEnabled()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_home_mode_auto_switch)
        // After removal, wifiCategory still refers to the removed category, and updateView keeps
        // setting its visibility.
        if (!SVSPkgVersionUtils.isSupportHomeModeWiFiEnhancement()) {
            preferenceScreen.removePreference(wifiCategory)
        }

        prefAutoSwitch.setOnPreferenceChangeListener { _, newValue ->
            onAutoSwitchChanged(newValue as Boolean)
            // Returning false leaves the switch unchanged; updateView sets it from the binding
            // once bind or unbind finishes.
            false
        }
        prefUseLocation.setOnPreferenceChangeListener { _, newValue ->
            if (newValue as Boolean) {
                // Turning a trigger off is written at once. Turning it on goes through
                // enableTrigger, which stores it only at the end of the permission chain.
                enableTrigger(HomeModeUtils.REQUEST_CODE_GEOFENCE_PERMISSION_LOCATION)
            } else {
                PrefUtils.setGeoFenceEnabled(false)
                onTriggerChanged()
            }
            false
        }
        prefGpsAssist.setOnPreferenceChangeListener { _, newValue ->
            PrefUtils.setHighAccuracyEnabled(newValue as Boolean)
            GeoLocationManager.getInstance().restartMonitoring()
            true
        }
        prefUseWifi.setOnPreferenceChangeListener { _, newValue ->
            if (newValue as Boolean) {
                enableTrigger(HomeModeUtils.REQUEST_CODE_GEOFENCE_PERMISSION_WIFI)
            } else {
                PrefUtils.setGeofenceWiFiEnabled(false)
                onTriggerChanged()
            }
            false
        }
        prefHomeLocation.setOnPreferenceClickListener {
            // The result arrives in onActivityResult, which simply refreshes the view for requests
            // other than the location check.
            SynoUtils.startActivityForResultWithFlag(
                tagName, this, Intent(context, GeofenceLocationActivity::class.java),
                HomeModeUtils.REQUEST_CODE_HOME_LOCATION,
            )
            true
        }
        prefHomeWifi.setOnPreferenceClickListener {
            SynoUtils.startActivityForResultWithFlag(
                tagName, this, Intent(context, HomeModeWiFiActivity::class.java),
                HomeModeUtils.REQUEST_CODE_HOME_WIFI,
            )
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // The view is refreshed first and the listeners are removed in onPause, so updates reach
        // only a resumed fragment.
        updateView()
        HomeModeManager.getInstance().addStatusChangedListener(homeModeListener)
        HomeModeManager.getInstance().addLocationChangedListener(homeModeListener)
    }

    override fun onPause() {
        super.onPause()
        HomeModeManager.getInstance().removeStatusChangedListener(homeModeListener)
        HomeModeManager.getInstance().removeLocationChangedListener(homeModeListener)
    }

    private fun onAutoSwitchChanged(enable: Boolean) {
        // Only turning on needs the binding privilege. Without it, a dialog explains and nothing
        // is changed.
        if (enable && !HomeModeUtils.hasBindingPrivilege()) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.auto_switch_title)
                .setMessage(R.string.auto_switch_no_bind_privilege)
                .setPositiveButton(R.string.str_ok, null)
                .show()
            return
        }
        // The switch stays disabled while the request runs; both callbacks end in updateView,
        // which enables it again.
        prefAutoSwitch.isEnabled = false
        // The callbacks may come after the fragment is detached, so each checks isAdded before
        // touching views or the context.
        val onDone: () -> Unit = { if (isAdded) updateView() }
        val onError: (Exception) -> Unit = {
            if (isAdded) {
                Toast.makeText(requireContext(), R.string.error_operation_failed, Toast.LENGTH_LONG).show()
                updateView()
            }
        }
        if (enable) {
            HomeModeManager.getInstance().bindHomeMode(onDone, onError)
        } else {
            HomeModeManager.getInstance().unbindHomeMode(onDone, onError)
        }
    }

    /** Asks for the location permissions a trigger needs (Wi-Fi names need them too), then turns it on. */
    private fun enableTrigger(requestCode: Int) {
        // onRequestPermissionsResult calls back in here with the same request code. On Android 11
        // and later a missing fine permission therefore takes two rounds, foreground first, before
        // the trigger is stored.
        if (HomeModeUtils.isGeoFencePermissionDisabled()) {
            // From Android 11 the background location is asked for on its own, after the foreground one.
            val permissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                )
            } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
            ) {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                )
            } else {
                arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
            requestPermissions(
                permissions,
                requestCode,
            )
            return
        }
        if (requestCode == HomeModeUtils.REQUEST_CODE_GEOFENCE_PERMISSION_LOCATION) {
            // The system may ask to turn on location; its answer comes back under the request code.
            HomeModeUtils.showLocationEnableChecker(
                requireActivity(),
                {
                    PrefUtils.setGeoFenceEnabled(true)
                    onTriggerChanged()
                },
                { Toast.makeText(requireContext(), R.string.geofence_enable_tip, Toast.LENGTH_LONG).show() },
                HomeModeUtils.REQUEST_CODE_GEOFENCE_LOCATION,
            )
        } else {
            // Any request code other than the location one turns on the Wi-Fi trigger.
            PrefUtils.setGeofenceWiFiEnabled(true)
            onTriggerChanged()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        // On Android 11 and later, a result without the background permission is the foreground
        // round, so the background request is still to come.
        val backgroundPending = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            !permissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // enableTrigger runs again when the permission check now passes, or when the foreground
        // round was granted. For example, granting fine and coarse on Android 11 sets
        // backgroundPending, and enableTrigger then asks for background. Any denial shows the tip.
        if (granted && (!HomeModeUtils.isGeoFencePermissionDisabled() || backgroundPending)) {
            enableTrigger(requestCode)
        } else {
            Toast.makeText(requireContext(), R.string.tip_go_check_auto_switch_location_permission, Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK answer from the location check turns the geofence on. Any other result, such
        // as the home location or Wi-Fi screen returning, just redraws from stored state.
        if (requestCode == HomeModeUtils.REQUEST_CODE_GEOFENCE_LOCATION && resultCode == Activity.RESULT_OK) {
            PrefUtils.setGeoFenceEnabled(true)
            onTriggerChanged()
        } else {
            updateView()
        }
    }

    private fun onTriggerChanged() {
        GeoLocationManager.getInstance().restartMonitoring()
        updateView()
    }

    private fun updateView() {
        val bound = HomeModeUtils.isThisDeviceBinding()
        // This enables the switch again after onAutoSwitchChanged disabled it for a request.
        prefAutoSwitch.isEnabled = true
        // The switch and both trigger categories follow the stored binding, not the last tap.
        prefAutoSwitch.isChecked = bound
        locationCategory.isVisible = bound
        wifiCategory.isVisible = bound

        prefUseLocation.isChecked = PrefUtils.isGeoFenceEnabled()
        prefGpsAssist.isChecked = PrefUtils.isHighAccuracyEnabled()
        // GPS assist can be changed only while the location trigger is on, and the home Wi-Fi list
        // only while Wi-Fi is on.
        prefGpsAssist.isEnabled = prefUseLocation.isChecked
        updateHomeLocation()

        prefUseWifi.isChecked = PrefUtils.isGeofenceWiFiEnabled()
        prefHomeWifi.isEnabled = prefUseWifi.isChecked
        // The summary counts the paired networks; for example, three stored SSIDs give the count
        // 3.
        prefHomeWifi.summary = getString(R.string.auto_switch_network_count, PrefUtils.getHomeModePairedWiFiSet().size)
    }

    private fun updateHomeLocation() {
        // Without a legal stored coordinate there is nothing to look up.
        if (!HomeModeUtils.isCurCoordinateLegal()) {
            prefHomeLocation.setSummary(R.string.geofence_location_not_set)
            return
        }
        val home = HomeModeUtils.getHomeLocation()
        // The geocoder blocks, so the address is looked up off the main thread.
        viewLifecycleOwnerLiveData.value?.lifecycleScope?.launch {
            val address = withContext(Dispatchers.IO) { HomeModeUtils.getAddressText(home.latitude, home.longitude) }
            // An empty address falls back to the raw coordinates, such as "1.5, 2.25".
            prefHomeLocation.summary = address.ifEmpty { "${home.latitude}, ${home.longitude}" }
        }
    }
}
