/*
 * Shows the recording modes as a checkable list and writes the choices back to the filter model
 * when the activity closes. The lazy values build in a chain: filter model, then its mode list,
 * then one picker element per mode, then the fragment. The fragment replaces the container in
 * onCreate. In finish, the any-mode switch and each checkbox are copied back by position, so the
 * picker rows must stay in the same order as the mode list.
 */
package com.zalvono.dscam.recording

import android.os.Bundle
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.ToolbarActivity
import com.zalvono.dscam.models.SourceFilterListModel

class RecPageModePickerActivity : ToolbarActivity() {

    private val recPageFilterModel by lazy {
        RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST)
    }

    private val modeList by lazy {
        recPageFilterModel.recModeList
    }

    /**
     * Mapped in modeList order, so picker row i stands for modeList[i].
     */
    private val pickerList by lazy {
        modeList.map { model ->
            // The names of modes 2 and 7 are format strings taking a number
            when {
                model.recModeId == 2 -> String.format(getString(model.nameResId), 1)
                model.recModeId == 7 -> String.format(getString(model.nameResId), 2)
                else -> getString(model.nameResId)
            }.let { choice ->
                ListPickerPreferenceFragment.PickerListElement(choice, model.isChecked)
            }
        }
    }

    private val listPickerFragment by lazy {
        // Checkboxes, so any number of modes can be checked together.
        ListPickerPreferenceFragment(
            pickerList = pickerList,
            switchAnyEnable = recPageFilterModel.isAnyRecMode
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)

        setToolBar(R.id.toolbar)
        setDisplayHomeAsUpEnabled(true)

        title = getString(R.string.str_recording_mode)

        // replace, not add, so the container holds just this picker fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, listPickerFragment)
            .commit()
    }

    override fun finish() {
        // Copied back in finish, before super.finish, so the choices reach the model whenever the
        // activity is closed through finish.
        recPageFilterModel.isAnyRecMode = listPickerFragment.isAny()
        // Relies on updatedPickerList having the same order as modeList, and no more rows than it,
        // or the index lookup goes out of bounds.
        listPickerFragment.updatedPickerList.forEachIndexed { index, element ->
            modeList[index].isChecked = element.isChecked
        }
        super.finish()
    }
}
