/*
 * Binds a settings screen for recording-file options to a view model shared with the host
 * activity. On creation it loads the preference layout and sets ranges, units and titles. It then
 * attaches change listeners that convert each edited value and pass it to the view model. Finally
 * it subscribes to view-model observables that write values back into the preferences, so edits go
 * to the view model and return to the widgets through the observers. Folder information is
 * requested again on every resume.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.core.vos.rec.SVSRecShareListVo
import com.zalvono.svslib.ui.preference.SVSEditNumberPreference
import com.zalvono.svslib.ui.preference.SVSTextPreference
import com.zalvono.svslib.ui.preference.base.SVSListPreference

class CamRecordingFileFragment : PreferenceFragmentWithLifecycleLog() {

    /**
     * Scoped to the host activity through activityViewModels, so the same instance outlives this
     * fragment and is shared with other fragments of that activity.
     */
    private val viewModel: CamRecordingFileViewModel by activityViewModels()

    private val preRecPref: SVSEditNumberPreference by pref("pre_recording")
    private val postRecPref: SVSEditNumberPreference by pref("post_recording")
    private val rotateDaySwitchPref: SwitchPreference by pref("camera_rotate_day_switch")
    private val rotateDayPref: SVSEditNumberPreference by pref("camera_rotate_day")
    private val rotateSizeSwitchPref: SwitchPreference by pref("camera_rotate_size_switch")
    private val rotateSizePref: SVSEditNumberPreference by pref("camera_rotate_size")
    private val cameraServer: Preference by pref("camera_server")
    private val cameraFolder: SVSListPreference by pref("camera_folder")
    private val cameraFolderPath: SVSTextPreference by pref("camera_location")

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The layout is loaded first so that the keyed preferences used by the next three steps
        // exist in the screen.
        addPreferencesFromResource(R.xml.pref_cam_recording_file)
        initUI()
        bindUIChangeListener()
        bindObserver()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only at creation, so folder information is requested again
        // each time the screen comes back to the foreground.
        viewModel.updateFolderInfo()
    }

    private fun initUI() {
        val preRecTimeRange = viewModel.preRecTimeRange
        preRecPref.apply {
            // Bounds come from the view model's IntRange, whose first and last are both inclusive;
            // a range of 0..30 gives min 0 and max 30.
            min = preRecTimeRange.first
            max = preRecTimeRange.last
            setUnitString(getString(R.string.time_seconds))
        }

        val postRecTimeRange = viewModel.postRecTimeRange
        postRecPref.apply {
            min = postRecTimeRange.first
            max = postRecTimeRange.last
            setUnitString(getString(R.string.time_seconds))
        }

        // Builds the label as "<rotate-by-size text> (<GB text>)" and uses it for both the row and
        // its edit dialog.
        val sizeTitle = getString(R.string.enable_camera_rotate_by_size) +
                " (" + getString(R.string.size_gb) + ")"
        rotateSizePref.apply {
            title = sizeTitle
            dialogTitle = sizeTitle
            setUnitString(getString(R.string.size_gb))
        }

        val daysTitle = getString(R.string.camera_rotate_by_date) +
                " (" + getString(R.string.camera_rotate_days) + ")"
        rotateDayPref.apply {
            title = daysTitle
            dialogTitle = daysTitle
            setUnitString(getString(R.string.days))
        }
    }

    private fun bindUIChangeListener() {
        // The edit-number preference delivers the new value as a String, which is parsed to Int
        // before it reaches the view model; returning true lets the preference accept the change.
        preRecPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, s ->
            viewModel.updatePreRecTime((s as String).toInt())
            true
        }
        postRecPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, s ->
            viewModel.updatePostRecTime((s as String).toInt())
            true
        }

        // Switch preferences deliver the new checked state as a Boolean.
        rotateDaySwitchPref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, isChecked ->
                viewModel.updateIsRotateDayEnabled(isChecked as Boolean)
                true
            }
        rotateDayPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, s ->
            viewModel.updateRotateDay((s as String).toInt())
            true
        }

        rotateSizeSwitchPref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, isChecked ->
                viewModel.updateIsRotateSizeEnabled(isChecked as Boolean)
                true
            }
        rotateSizePref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, s ->
            viewModel.updateRotateSize((s as String).toInt())
            true
        }

        cameraFolder.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, idx ->
            if ((idx as String).isNotEmpty()) {
                val selectedIdx = idx.toInt()
                viewModel.updateSelectedFolderIdx(selectedIdx)
            }
            true
        }
    }

    private fun bindObserver() {
        viewModel.observePreRecTime(this) { second ->
            preRecPref.value = second
        }
        viewModel.observePostRecTime(this) { second ->
            postRecPref.value = second
        }
        // The switch state also drives visibility, so the days field is shown only while rotation
        // by day is enabled.
        viewModel.observeIsRotateDayEnabled(this) { isEnabled ->
            rotateDaySwitchPref.isChecked = isEnabled
            rotateDayPref.isVisible = isEnabled
        }
        viewModel.observeIsRotateSizeEnabled(this) { isEnabled ->
            rotateSizeSwitchPref.isChecked = isEnabled
            rotateSizePref.isVisible = isEnabled
        }
        viewModel.observeRotateDay(this) { value ->
            rotateDayPref.value = value
        }
        viewModel.observeRotateSize(this) { value ->
            rotateSizePref.value = value
        }
        viewModel.observeServer(this) { serverInfo ->
            cameraServer.summary = serverInfo
        }
        // The size maximum is set from an observable, so it can change at runtime, unlike the
        // pre/post ranges fixed once in initUI.
        viewModel.observeRotateSizeLimit(this) { maxValue ->
            rotateSizePref.max = maxValue
        }
        viewModel.observeFolderPath(this) { folderPath ->
            cameraFolderPath.text = R.string.share_location.synoStr(requireContext(), folderPath.toString())
        }
        viewModel.observeSelectedFolderIdx(this) { selectedIdx ->
            cameraFolder.value = selectedIdx.toString()
        }
        viewModel.observeShareFolderArray(this) { shareFolderArray: Array<SVSRecShareListVo.SVSRecShareDataVo.SVSRecShareVo> ->
            // Entry values are the positions of the share folders in the list
            cameraFolder.entryValues = shareFolderArray.mapIndexed { idx, _ -> idx.toString() }.toTypedArray()
            // Entries and entryValues are built from the same array in the same order, so entry i
            // always carries value "i".
            cameraFolder.entries = shareFolderArray.map { it.displayName }.toTypedArray()
        }
    }
}
