/*
 * Builds an editable form for entering one or more cameras by address, with one preference
 * category for each entry in the shared view model's list. Each entry is inflated from a widget
 * resource. Its category and fields are rekeyed with the entry's id so they stay unique on the
 * screen, and their change listeners write straight into that entry. refresh clears the screen and
 * rebuilds every section from the list, which is how deletions and the empty-field error flag take
 * effect. The add button is kept after the last section and is dropped once five cameras exist,
 * and section titles are renumbered by list position.
 */
package com.zalvono.dscam.cameraadd

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.dscam.cameraadd.CameraAddManualViewModel.Companion.DEF_HTTPS_PORT
import com.zalvono.dscam.cameraadd.CameraAddManualViewModel.Companion.DEF_HTTP_PORT
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.dscam.synocam.SynoCamModel
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.ui.preference.SVSButtonPreference
import com.zalvono.svslib.ui.preference.SVSInlineEditHostNamePreference
import com.zalvono.svslib.ui.preference.SVSInlineEditNumberPreference
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory
import com.zalvono.svslib.ui.preference.base.SVSListPreference

class CameraAddManualFragment : PreferenceFragmentWithLifecycleLog(),
    TagName {
    /**
     * Scoped to the activity, so the camera list outlives this fragment and is shared with any
     * other fragment of the same activity that requests this view model.
     */
    private val viewModel by activityViewModels<CameraAddManualViewModel>()

    /**
     * Resolved on first use in initSettings, right after the screen resource is loaded; this
     * cached instance survives refresh's removeAll and is re-added by moveAddButtonToEnd.
     */
    private val addAnotherCamButton by lazy {
        findPreference<Preference>("add_another_cam_button")
    }

    /**
     * Passed to each host and port field when it is bound; setting it rebuilds the screen so that
     * existing fields pick up the new value.
     */
    var emptyIsError: Boolean = false
        set(value) {
            field = value
            refresh()
        }

    /**
     * initSettings must run before refresh, because refresh empties the screen and the button
     * could no longer be found by key afterwards.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_cam_add_by_ip)
        initSettings()
        bindObserver()
        refresh()
    }

    private fun bindObserver() {
        // Receives the new list size and toggles only the first entry's delete button, hiding it
        // when that entry is the sole camera and showing it otherwise.
        viewModel.observeCamInfoListSize(this) {
            val camInfo = viewModel.camInfoList.firstOrNull()
            val widgetAddModelDelCam = findPreference<Preference>("del_cam#${camInfo?.id}")
            widgetAddModelDelCam?.isVisible = (it != 1)
        }
    }

    /**
     * Rebuilds from scratch because each section holds per-entry listeners and bind-time state
     * such as the duplicate warning; each append also re-places the add button and renumbers
     * titles.
     */
    fun refresh() {
        preferenceScreen.removeAll()
        viewModel.camInfoList.forEach {
            appendCamInfoToList(it)
        }
        updateSequence()
    }

    private fun initSettings() {
        if (addAnotherCamButton != null) {
            addAnotherCamButton?.setOnPreferenceClickListener {
                addCamInfoSection()
                true
            }
        }
    }

    /**
     * Titles follow list position, not id, so after the first of three cameras is deleted the
     * remaining two become 1 and 2.
     */
    private fun updateSequence() {
        viewModel.camInfoList.forEachIndexed { index, camInfo ->
            val num = index + 1
            preferenceScreen.findPreference<SVSPreferenceCategory>("add#${camInfo.id}")?.title =
                "Synology ${getString(R.string.str_camera)} $num"
        }
    }

    private fun moveAddButtonToEnd() {
        addAnotherCamButton?.let {
            preferenceScreen.removePreference(it)
            // At five or more entries the button stays removed, so no further sections can be
            // added from this screen.
            if (viewModel.camInfoListSize < 5) {
                // It will be added to the last
                it.order = Preference.DEFAULT_ORDER
                preferenceScreen.addPreference(it)
            }
        }
    }

    private fun bindModelField(root: SVSPreferenceCategory, newCamInfo: SynoCamInfo) {
        root.findPreference<SVSListPreference>("cam_model")?.apply {
            key = "cam_model#${newCamInfo.id}"
            val isWirelessCam = (context as? CameraAddManualActivity)?.isWirelessOnly ?: false
            // Offers only models whose wireless flag matches the hosting activity's wireless-only
            // mode, which is false when the host is any other activity; sorted names serve as both
            // labels and stored values.
            val models = SynoCamCapability.getModelList()
                .filter { it.isWireless == isWirelessCam }
                .map { it.modelName }
                .sortedBy { it }
                .toTypedArray()
            entryValues = models
            entries = models

            // A model that is not supported falls back to a default of the matching kind, and the
            // result is written back so the entry matches what the list shows.
            value = if (!SynoCamCapability[newCamInfo.deviceModel].isSupportedModel()) {
                if (isWirelessCam) {
                    SynoCamModel.CC400W.modelName
                } else {
                    SynoCamModel.BC500.modelName
                }
            } else {
                newCamInfo.deviceModel
            }
            newCamInfo.deviceModel = value

            setOnPreferenceChangeListener { _, newValue ->
                float@ run {
                    newCamInfo.deviceModel = newValue as String
                    true
                }
            }
        }
    }

    private fun bindAddressField(root: SVSPreferenceCategory, newCamInfo: SynoCamInfo) {
        root.findPreference<SVSInlineEditHostNamePreference>("cam_host")?.apply {
            key = "cam_host#${newCamInfo.id}"
            text = newCamInfo.host
            emptyIsError = this@CameraAddManualFragment.emptyIsError
            setOnPreferenceChangeListener { _, newValue ->
                float@ run {
                    newCamInfo.host = newValue as String
                    true
                }
            }
        }
    }

    private fun bindPortField(root: SVSPreferenceCategory, newCamInfo: SynoCamInfo) {
        root.findPreference<SVSInlineEditNumberPreference>("cam_port")?.apply {
            key = "cam_port#${newCamInfo.id}"
            // -1 marks an unset port and appears as an empty field; the listener maps back the
            // same way, e.g. "8080" stores 8080 and "" stores -1.
            text = if (newCamInfo.port == -1) "" else newCamInfo.port.toString()
            emptyIsError = this@CameraAddManualFragment.emptyIsError
            setOnPreferenceChangeListener { _, newValue ->
                val newPort = (newValue as String).let {
                    if (it.isEmpty()) -1 else it.toInt()
                }
                // Returning false when the number is unchanged rejects the change, so the
                // preference does not take the new text.
                val hasChange = newCamInfo.port != newPort
                if (hasChange) {
                    newCamInfo.port = newPort
                }
                hasChange
            }
        }
    }

    private fun bindHttpsField(root: SVSPreferenceCategory, newCamInfo: SynoCamInfo) {
        root.findPreference<SwitchPreference>("is_https")?.apply {
            key = "is_https#${newCamInfo.id}"
            isChecked = newCamInfo.isConnectionOverSSL

            // The switch has already flipped when this runs, so isChecked is the new state. When
            // switching to HTTPS with the port empty or still 80, the port becomes 443, and
            // switching back turns 443 into 80; any other port is left alone. The change listener
            // updates the entry's port, and the text is then set separately for display.
            setOnPreferenceClickListener {
                val portPref =
                    root.findPreference<SVSInlineEditNumberPreference>("cam_port#${newCamInfo.id}")
                val isHttps = (it as SwitchPreference).isChecked
                val currentPort = if (isHttps) DEF_HTTP_PORT else DEF_HTTPS_PORT
                portPref?.apply {
                    if (text?.isEmpty() == true || text == "$currentPort") {
                        val defPort = if (isHttps) DEF_HTTPS_PORT else DEF_HTTP_PORT
                        callChangeListener("$defPort")
                        text = "$defPort"
                    }
                }
                newCamInfo.isConnectionOverSSL = isHttps
                true
            }
        }
    }

    private fun bindWarningField(root: SVSPreferenceCategory, newCamInfo: SynoCamInfo) {
        root.findPreference<Preference>("duplicated_warning")?.apply {
            // Computed only when the section is bound, so it changes only when refresh rebuilds
            // the screen.
            isVisible = viewModel.isCamInfoDuplicated(newCamInfo)
        }
    }

    private fun bindDelField(root: SVSPreferenceCategory, newCamInfo: SynoCamInfo) {
        root.findPreference<SVSButtonPreference>("del_cam")?.apply {
            key = "del_cam#${newCamInfo.id}"
            // Checked only at bind time; later size changes are handled by the observer in
            // bindObserver.
            if (viewModel.camInfoListSize == 1) {
                isVisible = false
            }
            onButtonClickListener = View.OnClickListener {
                // Removes by id in the view model, then rebuilds every section so that numbering,
                // duplicate warnings and the add button reflect the shorter list.
                viewModel.remove(newCamInfo)
                preferenceScreen.removePreference(root)
                refresh()
            }
        }
    }

    private fun addCamInfoSection() {
        SynoCamInfo().let {
            // Added to the view model first so that the size check in moveAddButtonToEnd and the
            // renumbering already count the new entry.
            viewModel.add(it)
            appendCamInfoToList(it)
        }
    }

    private fun appendCamInfoToList(newCamInfo: SynoCamInfo) {
        // Each inflation appends a category with the fixed key new_add_cam_model; renaming it
        // straight away ensures the next lookup finds only the newest section.
        addPreferencesFromResource(R.xml.widget_pref_cam_add_by_ip)
        findPreference<SVSPreferenceCategory>("new_add_cam_model")?.apply {
            key = "add#${newCamInfo.id}"
            // Placeholder number; updateSequence replaces it with the real position.
            title = "Synology ${getString(R.string.str_camera)} 1"

            bindModelField(this, newCamInfo)
            bindAddressField(this, newCamInfo)
            bindPortField(this, newCamInfo)
            bindHttpsField(this, newCamInfo)
            bindWarningField(this, newCamInfo)
            bindDelField(this, newCamInfo)
        }
        // Repeated after every append so the button stays below the newest section.
        moveAddButtonToEnd()
        updateSequence()
    }
}
