/*
 * Builds the general-settings page shown when adding cameras, where the user picks the recording
 * server and storage folder and sets rotation by days and by size. onCreatePreferences inflates
 * the preferences and installs change listeners, which push user edits into the activity-scoped
 * view model's generalSettingViewModel. The first onResume registers observers that copy that view
 * model's values back into the preferences, so data flows both ways through it. Changing the
 * server also runs a quota check that can reveal a capacity warning. Loading state is forwarded to
 * the parent fragment.
 */
package com.zalvono.dscam.cameraadd

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.models.CmsModel
import com.zalvono.dscam.webapi.param.camera.save.SVSCheckQuotaParam
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.core.vos.rec.SVSRecShareListVo
import com.zalvono.svslib.ui.preference.SVSEditNumberPreference
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory
import com.zalvono.svslib.ui.preference.SVSTextPreference
import com.zalvono.svslib.ui.preference.base.SVSListPreference
import com.zalvono.svslib.ui.utils.SVSPreferenceUtils
import kotlinx.coroutines.launch

class CameraAddGeneralSettingsPreferenceFragment : PreferenceFragmentWithLifecycleLog() {

    /**
     * Assigning this also updates the parent's loading flag when the parent is a
     * CameraAddBaseFragment; under any other parent only the field changes.
     */
    private var isLoading = false
        set(value) {
            field = value
            (parentFragment as? CameraAddBaseFragment)?.isLoading = value
        }

    /**
     * Scoped to the hosting activity, so the same instance and its state are shared with other
     * fragments of that activity and outlive this fragment.
     */
    internal val viewModel: CameraAddViewModel by activityViewModels()

    /**
     * Makes bindObserver run once per fragment instance; later resumes would otherwise register
     * every observer again.
     */
    private var isObserverBound = false

    /**
     * Each preference is looked up by the key given, so these keys must match the resource added
     * in onCreatePreferences.
     */
    private val cameraCount by pref<SVSPreferenceCategory>("camera_count")
    private val server by pref<SVSListPreference>("camera_server")
    internal val limitWarning by pref<Preference>("camera_limit_warning")
    private val folder by pref<SVSListPreference>("camera_folder")
    private val location by pref<SVSTextPreference>("camera_location")
    private val rotateDaySwitch by pref<SwitchPreference>("camera_rotate_day_switch")
    private val rotateDay by pref<SVSEditNumberPreference>("camera_rotate_day")
    private val rotateSizeSwitch by pref<SwitchPreference>("camera_rotate_size_switch")
    private val rotateSize by pref<SVSEditNumberPreference>("camera_rotate_size")

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must come before initPreference, whose titles and listeners need these preferences to
        // exist.
        addPreferencesFromResource(R.xml.camera_add_general_settings)
        initPreference()
    }

    override fun onResume() {
        super.onResume()
        if (!isObserverBound) {
            isObserverBound = true
            bindObserver()
        } else {
            // Later resumes refresh only the folder data, and only once a server value has been
            // set.
            with(viewModel.generalSettingViewModel) {
                if (server.value != null) {
                    queryFolderInfo()
                }
            }
        }
    }

    private fun bindObserver() {
        // Inside the with block below, this means the view model, so the fragment is kept here as
        // the lifecycle owner and to reach fragment members that share names with view model
        // members, such as rotateSize.
        val fragment = this
        with(viewModel.generalSettingViewModel) {
            observeIsLoading(fragment, Observer {
                // The !! throws if a null value is delivered; the other observers below follow the
                // same rule.
                fragment.isLoading = it!!
            })
            observeServerId(fragment, Observer {
                server.value = it.toString()
                // Warn when the selected cameras exceed the license quota of the chosen server
                lifecycleScope.launch {
                    // Hidden before each check so a warning from a previous server does not
                    // linger; only the capacity callback shows it again.
                    limitWarning.isVisible = false
                    // Sends one quota entity per selected camera, built from its vendor, model and
                    // the new server id; the callback's count is put into the warning title.
                    viewModel.checkIsCamNumReachCapacityLimit(viewModel.selectedCamera.map { camera ->
                        SVSCheckQuotaParam.LicenseQuotaEntity(camera.vendor, camera.deviceModel, it!!)
                    }, { cameraCount ->
                        limitWarning.isVisible = true
                        limitWarning.title =
                            R.string.warning_over_capacity.synoStr(requireContext(), cameraCount.toString())
                    })
                }
            })
            observeServerList(fragment, Observer { list ->
                updateServerPreference(list!!)
            })
            observeFilteredFolderList(fragment, Observer { list ->
                updateFolderPreference(list!!)
            })
            observeFolderPath(fragment, Observer { path ->
                location.text = R.string.share_location.synoStr(requireContext(), path)
            })
            observeRotateDayEnable(fragment, Observer { enable ->
                rotateDaySwitch.isChecked = enable!!
                // Visibility is recomputed from both switches whenever either one changes.
                updateRotatePreferenceVisibility()
            })
            observeRotateSize(fragment, Observer { size ->
                fragment.rotateSize.value = size!!
            })
            observeRotateDay(fragment, Observer { day ->
                fragment.rotateDay.value = day!!
            })
            observeRotateSizeEnable(fragment, Observer { enable ->
                rotateSizeSwitch.isChecked = enable!!
                updateRotatePreferenceVisibility()
            })
            observeRotateSizeLimit(fragment, Observer { limit ->
                updateRotateSize(viewModel.generalSettingViewModel.rotateSize.coerceAtMost(limit!!))
                fragment.rotateSize.max = limit
            })
            // Starts the first folder query when a server is already set at binding time.
            if (server.value != null) {
                queryFolderInfo()
            }
        }
    }

    private fun initPreference() {
        initPreferenceListener()
    }

    private fun updateServerPreference(cmsEntryList: Array<CmsModel>) {
        // With only one server there is nothing to choose, so the preference is hidden and its
        // entries and value are left unchanged.
        if (cmsEntryList.size == 1) {
            server.isVisible = false
            return
        }

        // An empty array returns here, leaving the list as it was; otherwise the first entry is
        // selected each time a list arrives.
        val curSelect = cmsEntryList.firstOrNull { it != null } ?: return

        // Id 0 is labelled as the local host; the values are ids as strings, which the server
        // change listener parses back with toInt.
        server.entries = cmsEntryList.map { if (it.id == 0) getString(R.string.str_local_host) else it.name }.toTypedArray()
        server.entryValues = cmsEntryList.map { it.id.toString() }.toTypedArray()
        server.value = curSelect.id.toString()
        server.isEnabled = server.entryValues.isNotEmpty() && server.entries.isNotEmpty()
    }

    private fun updateFolderPreference(list: Array<SVSRecShareListVo.SVSRecShareDataVo.SVSRecShareVo>) {
        val viewModel = viewModel.generalSettingViewModel
        // An empty folder list clears both arrays and disables the choice.
        if (list.isEmpty()) {
            folder.entries = emptyArray()
            folder.entryValues = emptyArray()
            folder.isEnabled = false
            return
        }

        // Falls back to the first folder when the stored path matches none.
        val curSelect = viewModel.findSelectedFolderFromPath(viewModel.folderPath) ?: list.first()

        folder.entries = list.map { it.shareName }.toTypedArray()
        folder.entryValues = list.map { it.sharePath }.toTypedArray()
        folder.value = curSelect.sharePath

        // A null sharePath leaves the view model's path and the location text unchanged.
        curSelect.sharePath?.let {
            viewModel.updateFolderPath(it)
            location.text = R.string.share_location.synoStr(requireContext(), it)
        }
        folder.isEnabled = folder.entries.isNotEmpty() && folder.entryValues.isNotEmpty()
    }

    private fun initPreferenceListener() {
        // Chooses the singular title for exactly one camera and the counted title for any other
        // number.
        cameraCount.title = (if (viewModel.selectedCameraSize == 1) R.string.add_single_camera else R.string.add_num_cameras)
            .synoStr(requireContext(), viewModel.selectedCameraSize.toString())
        SVSPreferenceUtils.bindShowHide(rotateDay, rotateDaySwitch)
        // Shows the value followed by the unit, so a value of 30 reads as 30 and the days label.
        rotateDay.summaryProvider = Preference.SummaryProvider<SVSEditNumberPreference> {
            it.value.toString() + " " + getString(R.string.days)
        }
        rotateDay.run {
            val title = getString(R.string.camera_rotate_by_date) + " (" + getString(R.string.camera_rotate_days) + ")"
            this.title = title
            dialogTitle = title
        }
        rotateSize.run {
            val title = getString(R.string.enable_camera_rotate_by_size) + " (" + getString(R.string.size_gb) + ")"
            this.title = title
            dialogTitle = title
        }
        SVSPreferenceUtils.bindShowHide(rotateSize, rotateSizeSwitch)
        rotateSize.summaryProvider = Preference.SummaryProvider<SVSEditNumberPreference> {
            it.value.toString() + " " + getString(R.string.size_gb)
        }

        server.setOnPreferenceChangeListener { _, newValue ->
            val serverId = (newValue as String).toInt()
            viewModel.generalSettingViewModel.updateServerId(serverId)
            true
        }

        folder.setOnPreferenceChangeListener { _, newValue ->
            viewModel.generalSettingViewModel.updateFolderPath(newValue.toString())
            true
        }

        rotateSizeSwitch.setOnPreferenceChangeListener { _, newValue ->
            viewModel.generalSettingViewModel.updateRotateSizeEnable(newValue as Boolean)
            true
        }

        rotateDaySwitch.setOnPreferenceChangeListener { _, newValue ->
            viewModel.generalSettingViewModel.updateRotateDayEnable(newValue as Boolean)
            true
        }

        rotateSize.setOnPreferenceChangeListener { _, newValue ->
            viewModel.generalSettingViewModel.updateRotateSize(newValue.toString().toInt())
            true
        }

        rotateDay.setOnPreferenceChangeListener { _, newValue ->
            viewModel.generalSettingViewModel.updateRotateDay(newValue.toString().toInt())
            true
        }
    }

    /**
     * Each value field is visible only while its own switch is checked.
     */
    private fun updateRotatePreferenceVisibility() {
        rotateDay.isVisible = rotateDaySwitch.isChecked
        rotateSize.isVisible = rotateSizeSwitch.isChecked
    }
}
