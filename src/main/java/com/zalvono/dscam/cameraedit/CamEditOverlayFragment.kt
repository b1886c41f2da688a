/*
 * Preference screen that edits the camera's on-screen overlay: a description text, a combined date
 * and time stamp, their formats and their position. onCreatePreferences loads the XML, fills the
 * list choices, attaches listeners that push each user edit into the activity-scoped
 * CamOverlayViewModel, and then observes that view model so the widgets mirror its state. Data
 * therefore runs from widget to view model to observer and back to widget. The checked state of
 * the switches and the visibility of the dependent rows are set only from the observed format
 * flags, never from the listeners themselves.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditDefine.OsdDateFormat
import com.zalvono.dscam.cameraedit.CamEditDefine.OsdFormatFlags
import com.zalvono.dscam.cameraedit.CamEditDefine.OsdPosition
import com.zalvono.dscam.cameraedit.CamEditDefine.OsdTimeFormat
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.ui.preference.SVSEditTextPreference
import com.zalvono.svslib.ui.preference.base.SVSListPreference

class CamEditOverlayFragment : PreferenceFragmentWithLifecycleLog() {

    /**
     * Scoped to the hosting activity through activityViewModels, so the overlay state is shared
     * with that activity rather than owned by this fragment.
     */
    private val viewModel: CamOverlayViewModel by activityViewModels()
    /**
     * Each pref field is nullable, so every use below goes through ?. and is skipped when the
     * value is null.
     */
    private val showDescriptionSwitch: SwitchPreference? by pref("show_description")
    private val descriptionText: SVSEditTextPreference? by pref("description_text")
    private val showTimeSwitch: SwitchPreference? by pref("show_time")
    private val dateFormatList: SVSListPreference? by pref("display_date_format")
    private val timeFormatList: SVSListPreference? by pref("display_time_format")
    private val positionOptions: DisplayPositionIconOptionPreference? by pref("display_position")

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_cam_edit_overlay)
        // initUI and the listeners need the preferences added by the line above, and the observers
        // are bound last, so the first delivered state lands in widgets that are already
        // configured.
        initUI()
        bindUIChangeListener()
        bindSettingsObserve()
    }

    private fun initUI() {
        descriptionText?.apply {
            // errorHint is paired with textValidator, which checks length through isValidOsdText.
            errorHint = getString(R.string.string_length_exceen_limit)
            textValidator = { text: String -> isValidOsdText(text) }
        }

        dateFormatList?.apply {
            // Each label is the format's value string, while each stored value is the enum ordinal
            // as a string. Both arrays must keep the same order, and reordering the enum would
            // change what an already stored value means.
            entries = arrayOf(
                OsdDateFormat.YYYYMMDD.value,
                OsdDateFormat.MMDDYYYY.value,
                OsdDateFormat.DDMMYYYY.value,
                OsdDateFormat.YYMMDD.value,
                OsdDateFormat.MMDDYY.value,
                OsdDateFormat.DDMMYY.value
            )
            entryValues = arrayOf(
                OsdDateFormat.YYYYMMDD.ordinal.toString(),
                OsdDateFormat.MMDDYYYY.ordinal.toString(),
                OsdDateFormat.DDMMYYYY.ordinal.toString(),
                OsdDateFormat.YYMMDD.ordinal.toString(),
                OsdDateFormat.MMDDYY.ordinal.toString(),
                OsdDateFormat.DDMMYY.ordinal.toString()
            )
        }

        timeFormatList?.apply {
            // Unlike the date list, the time labels are resolved from string resources through
            // strValue.
            entries = arrayOf(
                getString(OsdTimeFormat.TWELVE_HR.strValue),
                getString(OsdTimeFormat.TWENTY_FOUR_HR.strValue)
            )
            entryValues = arrayOf(
                OsdTimeFormat.TWELVE_HR.ordinal.toString(),
                OsdTimeFormat.TWENTY_FOUR_HR.ordinal.toString()
            )
        }
    }

    private fun bindUIChangeListener() {
        showDescriptionSwitch?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue: Any? ->
            if (newValue as Boolean) {
                viewModel.addOsdFormatFlag(OsdFormatFlags.FORMAT_FLAG_TEXT.value)
            } else {
                viewModel.removeOsdFormatFlag(OsdFormatFlags.FORMAT_FLAG_TEXT.value)
            }
            true
        }

        descriptionText?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue: Any? ->
            viewModel.updateOsdText(newValue as String)
            true
        }

        // One switch drives date and time together. Both bits are OR'd into a single mask and are
        // added or removed at once.
        showTimeSwitch?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue: Any? ->
            if (newValue as Boolean) {
                viewModel.addOsdFormatFlag(
                    OsdFormatFlags.FORMAT_FLAG_DATE.value or OsdFormatFlags.FORMAT_FLAG_TIME.value
                )
            } else {
                viewModel.removeOsdFormatFlag(
                    OsdFormatFlags.FORMAT_FLAG_DATE.value or OsdFormatFlags.FORMAT_FLAG_TIME.value
                )
            }
            true
        }

        dateFormatList?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue: Any? ->
            viewModel.updateOsdDateFormat((newValue as String).toInt())
            true
        }

        timeFormatList?.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { _, newValue: Any? ->
            viewModel.updateOsdTimeFormat((newValue as String).toInt())
            true
        }

        // A null selection is ignored, so the view model keeps its last position. Otherwise, the
        // option's value is mapped through OsdPosition.get.
        positionOptions?.setOnSelectionChangeListener { option ->
            if (option != null) {
                viewModel.updateOsdPosition(OsdPosition.get(option.value))
            }
        }
    }

    /**
     * Runs on each format-flag change. For example, if the time flag is cleared, both format lists
     * are hidden. If the text flag is also clear, the position picker is hidden as well.
     */
    private fun updateUi() {
        showDescriptionSwitch?.isChecked = viewModel.isOsdTextEnabled
        showTimeSwitch?.isChecked = viewModel.isOsdTimeEnabled
        descriptionText?.isVisible = viewModel.isOsdTextEnabled
        dateFormatList?.isVisible = viewModel.isOsdTimeEnabled
        timeFormatList?.isVisible = viewModel.isOsdTimeEnabled
        positionOptions?.isVisible = viewModel.isOsdTextEnabled || viewModel.isOsdTimeEnabled
    }

    private fun bindSettingsObserve() {
        with(viewModel) {
            // A format-flag change rebuilds the switches and visibility through updateUi, while
            // each of the other four observers copies one value into one widget.
            observeOsdFormat(this@CamEditOverlayFragment, Observer { updateUi() })
            observeOsdTextField(this@CamEditOverlayFragment, Observer { text: String -> descriptionText?.text = text })
            observeOsdPosition(
                this@CamEditOverlayFragment,
                Observer { position: OsdPosition -> positionOptions?.setSelectionMode(position) }
            )
            observeOsdDateFormat(
                this@CamEditOverlayFragment,
                Observer { osdDateFormat: Int -> dateFormatList?.value = osdDateFormat.toString() }
            )
            observeOsdTimeFormat(
                this@CamEditOverlayFragment,
                Observer { osdTimeFormat: Int -> timeFormatList?.value = osdTimeFormat.toString() }
            )
        }
    }

    /**
     * The description shown over the video holds at most [MAX_OSD_TEXT_LENGTH] characters.
     */
    private fun isValidOsdText(text: String): Boolean = text.length <= MAX_OSD_TEXT_LENGTH

    companion object {
        /**
         * Limit used by isValidOsdText: a 32-character description passes and a 33-character one
         * fails.
         */
        private const val MAX_OSD_TEXT_LENGTH = 32
    }
}
