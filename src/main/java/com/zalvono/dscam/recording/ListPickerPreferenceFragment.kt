package com.zalvono.dscam.recording

import android.os.Bundle
import android.view.View
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.zalvono.dscam.R
import com.zalvono.dscam.views.ColoredPreference

/**
 * @param pickerList The original list of items to present as checkboxes.
 * @param isNeedShowSwitch Should show the 'any' switch with or without any constraint.
 * @param switchAnyEnable     Whether the 'any' switch starts enabled.
 * @param isNeedShowSelectAll     If the 'Select all' button needs to be shown or not
 * @param isNeedShowDeselectAll   If the 'Deselect all' button needs to be shown or not
 */
class ListPickerPreferenceFragment(
        private val pickerList: List<PickerListElement> = emptyList(),
        private val isNeedShowSwitch: Boolean = true,
        private val switchAnyEnable: Boolean = true,
        private val isNeedShowSelectAll: Boolean = true,
        private val isNeedShowDeselectAll: Boolean = true,
        private val atLeastOnePicked: Boolean = true, // must pick at least one
        private val dividerHeight: Int = 0
) : PreferenceFragmentCompat() {

    /**
     * These lookups only work after addPreferencesFromResource in onCreatePreferences, and the
     * keys must match those in pref_picker.
     */
    private val switchAny: SwitchPreference by lazy { findPreference<SwitchPreference>("switch_any")!! }
    private val selectAll: ColoredPreference by lazy { findPreference<ColoredPreference>("layout_select_all")!! }
    private val deselectAll: ColoredPreference by lazy { findPreference<ColoredPreference>("layout_deselect_all")!! }
    private val listPreferenceCategory: PreferenceCategory by lazy { findPreference<PreferenceCategory>("layout_list")!! }

    /**
     * Copies checkbox states into pickerList by index and returns that same list. This relies on
     * the category holding one checkbox per element, in the order initList adds them.
     */
    val updatedPickerList: List<PickerListElement>
        get() {
            pickerList.forEachIndexed { index, pickerListElement ->
                pickerListElement.isChecked = getPreferenceList()[index].isChecked
            }
            return pickerList
        }

    fun isAny(): Boolean {
        return switchAny.isChecked
    }

    private fun getPreferenceList(): ArrayList<CheckBoxPreference> {
        return ArrayList<CheckBoxPreference>().apply {
            for (i in 0 until listPreferenceCategory.preferenceCount) {
                listPreferenceCategory.getPreference(i)?.takeIf { it is CheckBoxPreference }?.let {
                    add(it as CheckBoxPreference)
                }
            }
        }
    }

    internal val pickedCount: Int
        get() = getPreferenceList().count { it.isChecked }

    /**
     * Applies list visibility on resume, because setting switchAny.isChecked in code does not fire
     * its click listener.
     */
    override fun onResume() {
        super.onResume()
        updateListShowHide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDividerHeight(dividerHeight)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_picker)
        initPreferenceLayout()
    }

    /**
     * init layout and its click listeners
     */
    private fun initPreferenceLayout() {
        switchAny.isVisible = isNeedShowSwitch
        selectAll.isVisible = isNeedShowSelectAll
        deselectAll.isVisible = isNeedShowDeselectAll

        initPreferenceListeners()
        initList()

        // set switchAny after initList
        switchAny.isChecked = switchAnyEnable
    }

    private fun initPreferenceListeners() {
        // The switch toggles before this listener runs, so updateListShowHide sees the new state.
        switchAny.setOnPreferenceClickListener {
            updateListShowHide()
            true
        }
        selectAll.setOnPreferenceClickListener {
            setAllPickerTo(true)
            true
        }
        deselectAll.setOnPreferenceClickListener {
            setAllPickerTo(false)
            true
        }
    }

    /**
     * init listPreference from picker list
     */
    private fun initList() {
        pickerList.forEach {
            val pickerItem = CheckBoxPreference(requireActivity())
            pickerItem.title = it.key
            pickerItem.summary = it.value
            // Not persistent, so states live only in pickerList and never in SharedPreferences.
            pickerItem.isPersistent = false
            pickerItem.isChecked = it.isChecked
            if (atLeastOnePicked) {
                pickerItem.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                    override fun onPreferenceChange(preference: Preference, o: Any): Boolean {
                        // Checking always passes. Unchecking passes only if more than one box is
                        // checked, because pickedCount is read before the change applies.
                        return o as Boolean || pickedCount > 1
                    }
                }
            }
            listPreferenceCategory.addPreference(pickerItem)
        }
    }

    /**
     * Update list whether to show or not
     * and when updating, make sure at least one item is selected
     */
    private fun updateListShowHide() {
        listPreferenceCategory.isVisible = !switchAny.isChecked
        if (switchAny.isChecked) {
            // With atLeastOnePicked, setAllPickerTo still leaves the first box checked even while
            // the list is hidden.
            setAllPickerTo(false)
        } else if (atLeastOnePicked && pickedCount == 0) {
            // if there is no selected item now, we need select first one as default.
            getPreferenceList().first().isChecked = true
        }
    }

    private fun setAllPickerTo(pick: Boolean) {
        getPreferenceList().forEach { it.isChecked = pick }
        // must pick at least one element
        if (atLeastOnePicked) {
            // first() throws on an empty list, so atLeastOnePicked needs a non-empty pickerList.
            getPreferenceList().first().isChecked = true
        }
    }

    /**
     * PickerListElement
     *  represents for an element in a list
     *
     * @property value   Picker elements contain a key-value pair
     */
    data class PickerListElement(val key: String, var isChecked: Boolean, var value: String = "")
}
