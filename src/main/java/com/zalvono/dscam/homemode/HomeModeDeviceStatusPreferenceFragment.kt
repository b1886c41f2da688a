/*
 * Shows the bound home-mode mobile devices in two preference categories, split by each device's
 * at_home flag, and keeps them in step with HomeModeManager's device list. While the fragment is
 * resumed, it polls the manager and listens for changes. Each change runs updateLayout, which
 * removes stale rows, adds missing ones, reorders them and toggles a placeholder row. Rows for
 * other devices can carry a delete icon whose confirm dialog starts an unbind task, and polling
 * restarts when that task succeeds.
 */
package com.zalvono.dscam.homemode

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.children
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.homemode.HomeModeManager.HomeModeDataChangedListener
import com.zalvono.dscam.sns.SNSManager
import com.zalvono.dscam.tasks.homemode.SrvHomeModeUnbindGeofenceTask
import com.zalvono.dscam.utils.HomeModeUtils
import com.zalvono.dscam.views.DecorateTextPreference
import com.zalvono.dscam.vos.svswebapi.homemode.HomeModeVo.BindingDeviceVo
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.StringDelegate
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory

/**
 * Screen to display home mode device status
 */
class HomeModeDeviceStatusPreferenceFragment : PreferenceFragmentWithLifecycleLog(), TagName {
    /**
     * The delegate's lambda calls requireContext(), which throws if the fragment is not attached
     * when it runs.
     */
    private val thisDeviceText: String by StringDelegate(R.string.this_device) { requireContext() }

    /**
     * Looked up again on each access; the !! fails if pref_home_mode_device_status has no
     * preference with this key.
     */
    private val insideCategory: SVSPreferenceCategory
        get() = findPreference("geofence_inside")!!

    private val outsideCategory: SVSPreferenceCategory
        get() = findPreference("geofence_outside")!!

    /**
     * Kept as one instance so onPause removes the same listener object that onResume added.
     */
    private val mListener = HomeModeDataChangedListener { updateLayout() }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_home_mode_device_status)
    }

    /**
     * Polling and the listener are paired across onResume and onPause, so updates only arrive
     * while the screen is in front.
     */
    override fun onResume() {
        super.onResume()
        HomeModeManager.getInstance().startPolling()
        HomeModeManager.getInstance().addMobileDevicesUpdatedListener(mListener)
    }

    override fun onPause() {
        super.onPause()
        HomeModeManager.getInstance().stopPolling()
        HomeModeManager.getInstance().removeMobileDevicesUpdatedListener(mListener)
    }

    private fun updateLayout() {
        // Removal runs before adding, so a device that moved between categories loses its old row
        // and gets a new one; the empty style runs last so it sees the final row counts.
        val latestMobileDevices = HomeModeManager.getInstance().mobileDevices!!
        removeNonExistDevices(latestMobileDevices)
        addNewExistDevices(latestMobileDevices)
        updateEmptyStyle()
    }

    private fun removeNonExistDevices(latestDeviceVos: Array<BindingDeviceVo>) {
        // Rows are matched by name only, so two devices with the same name share one row.
        val inSideDevices = latestDeviceVos.map { deviceVo -> deviceVo.takeIf { deviceVo.at_home }?.name }.filterNotNull().toHashSet()

        val outSideDevices = latestDeviceVos.map { deviceVo -> deviceVo.takeIf { !deviceVo.at_home }?.name }.filterNotNull().toHashSet()

        // Copied with toList() first, because rows are removed while the loop walks the category.
        insideCategory.children.toList().forEach { item ->
            if (item is DecorateTextPreference && !inSideDevices.contains(item.realText)) {
                insideCategory.removePreference(item)
            }
        }
        outsideCategory.children.toList().forEach { item ->
            if (item is DecorateTextPreference && !outSideDevices.contains(item.realText)) {
                outsideCategory.removePreference(item)
            }
        }
    }

    private fun addNewExistDevices(latestDeviceVos: Array<BindingDeviceVo>) {
        // A fresh row is built for every device on each update; updateItemsToCategory drops any
        // whose name is already shown, so an existing row keeps its listener.
        val insideItems = latestDeviceVos.filter { it.at_home }
                .map { genItem(it.name, it.device_id) }.filterNotNull().toHashSet()

        val outsideItems = latestDeviceVos.filter { !it.at_home }
                .map { genItem(it.name, it.device_id) }.filterNotNull().toHashSet()

        if (insideItems.isNotEmpty()) {
            updateItemsToCategory(insideCategory, insideItems)
        }
        if (outsideItems.isNotEmpty()) {
            updateItemsToCategory(outsideCategory, outsideItems)
        }
    }

    private fun updateItemsToCategory(category: SVSPreferenceCategory,
                                      items: HashSet<DecorateTextPreference>) {
        val originalItemsName = category.children.mapNotNull { (it as? DecorateTextPreference)?.realText }.toHashSet()
        items.forEach {
            if (!originalItemsName.contains(it.realText)) {
                category.addPreference(it)
            }
        }
        // Every child, the placeholder included, is ordered by title: titles "B" and "A" get A=0
        // and B=1. After that, this device's row gets -1 so it sorts first.
        category.children.sortedBy { it.title.toString() }.forEachIndexed { index, preference ->
            preference.order = index
        }
        // Keep this device's entry at the top
        category.children.find { item -> item.summary?.contains(thisDeviceText) == true }?.order = -1
    }

    private fun updateEmptyStyle() {
        updatePrefEmptyStyle(insideCategory)
        updatePrefEmptyStyle(outsideCategory)
    }

    /**
     * A placeholder is added when the category is empty. It is removed only when there are more
     * than one child: placeholder plus one device gives a count of 2, so it goes.
     */
    private fun updatePrefEmptyStyle(pref: SVSPreferenceCategory) {
        val noDevicesTitle = getString(R.string.home_mode_no_devices)
        if (pref.children.none()) {
            pref.addPreference(Preference(requireActivity()).apply { title = noDevicesTitle })
        } else if (pref.preferenceCount > 1) {
            pref.children.find { preference -> preference.title == noDevicesTitle }?.let { preference ->
                pref.removePreference(preference)
            }
        }
    }

    /**
     * Returns null when the fragment has no context; callers drop these rows with filterNotNull.
     */
    private fun genItem(text: String, id: String): DecorateTextPreference? {
        context?.let { it ->
            val pref = DecorateTextPreference(it)
            pref.title = text
            val isThisDevice = SNSManager.deviceID(it) == id
            pref.summary = if (isThisDevice) "($thisDeviceText)" else ""

            // Only rows for other devices get the delete action, and only with binding privilege,
            // so this device cannot unbind itself here.
            if (!isThisDevice && HomeModeUtils.hasBindingPrivilege()) {
                pref.endIconId = R.drawable.bt_list_delete
                pref.setOnPreferenceClickListener { _ ->
                    AlertDialog.Builder(it)
                            .setMessage(R.string.geofence_unbind_device_hint)
                            .setPositiveButton(R.string.str_ok) { _: DialogInterface, _: Int ->
                                removeBoundDevice(id)
                            }
                            .setNegativeButton(R.string.str_cancel, null)
                            .show()
                    // Returning true marks the click as handled.
                    true
                }
            }
            return pref
        } ?: run {
            return null
        }
    }

    /**
     * On success, polling restarts so the list refreshes; on failure, the error is only logged and
     * the row stays.
     */
    private fun removeBoundDevice(id: String) {
        LogUtility.i(tagName, "Remove bound homemode device: $id")
        SrvHomeModeUnbindGeofenceTask().apply {
            this.setUuid(id)
            setLegacyOnCompleteListener {
                LogUtility.i(tagName, "Remove $id success")
                HomeModeManager.getInstance().startPolling()
            }
            setLegacyOnExceptionListener { e ->
                LogUtility.e(tagName, "Remove $id failed", e)
            }
        }.execute()
    }
}
