/*
 * Lets the user pick the target of an instant search (people, vehicle or motion) from the options
 * given. Each row click stores a selection and refreshes the check marks and summary text. Apply
 * passes the selection to onApplyListener and dismisses, while the negative button only dismisses.
 * Init runs setSelection last so the starting mode is shown.
 */
package com.zalvono.dscam.widgets

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditDefine.InstantSearchType
import com.zalvono.dscam.databinding.ItemInstantSearchSelectionBinding
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.str

class InstantSearchPopupWindow(
    context: FragmentActivity,
    mode: InstantSearchType,
    options: List<InstantSearchType> = listOf(InstantSearchType.MD, InstantSearchType.PEOPLE, InstantSearchType.VEHICLE)
) : BaseAnimaPopupWindow(context), TagName {

    var onApplyListener: ((InstantSearchType) -> Unit)? = null

    private val binding = ItemInstantSearchSelectionBinding.inflate(context.layoutInflater)
    private val selectionMap: Map<Int, InstantSearchType>
    private var selection: InstantSearchType = InstantSearchType.NONE

    init {
        // Keyed by ordinal, so this map acts as a membership test on the allowed options, and
        // duplicate options collapse into one entry.
        selectionMap = options.associateBy {
            it.ordinal
        }

        setTitle(R.string.select_target)
        initActionButtons()
        bindOnSelectListeners()
        // Rows for types not in options are hidden, though their click listeners stay bound.
        updateOptionVisibility(options)
        addMenuCustomOption(binding.root)
        setSelection(mode)
    }

    private fun updateOptionVisibility(options: List<InstantSearchType>) {
        binding.apply {
            instantSearchPeople.visibility = if (options.contains(InstantSearchType.PEOPLE)) View.VISIBLE else View.GONE
            instantSearchVehicle.visibility = if (options.contains(InstantSearchType.VEHICLE)) View.VISIBLE else View.GONE
            instantSearchMotion.visibility = if (options.contains(InstantSearchType.MD)) View.VISIBLE else View.GONE
        }
    }

    private fun initActionButtons() {
        listContainer.setNegativeButtonListener {
            dismiss()
        }

        binding.instantSearchApply.setOnClickListener {
            // With no listener set, apply only dismisses.
            onApplyListener?.invoke(selection)
            dismiss()
        }
    }

    private fun bindOnSelectListeners() {
        binding.instantSearchPeople.setOnClickListener {
            setSelection(InstantSearchType.PEOPLE)
        }
        binding.instantSearchVehicle.setOnClickListener {
            setSelection(InstantSearchType.VEHICLE)
        }
        binding.instantSearchMotion.setOnClickListener {
            setSelection(InstantSearchType.MD)
        }
    }

    private fun setSelection(mode: InstantSearchType) {
        // NONE becomes PEOPLE, and a type missing from options also falls back to PEOPLE. For
        // options [MD, VEHICLE], VEHICLE stays VEHICLE, while NONE ends up as PEOPLE.
        val mode = mode.let { if (it == InstantSearchType.NONE) InstantSearchType.PEOPLE else it }

        selection = selectionMap[mode.ordinal] ?: InstantSearchType.PEOPLE
        updateOptionButtons()
        updateSummary()
    }

    private fun updateOptionButtons() {
        binding.instantSearchPeopleCheck.visibility =
            if (selection == InstantSearchType.PEOPLE) View.VISIBLE else View.GONE
        binding.instantSearchVehicleCheck.visibility =
            if (selection == InstantSearchType.VEHICLE) View.VISIBLE else View.GONE
        binding.instantSearchMotionCheck.visibility =
            if (selection == InstantSearchType.MD) View.VISIBLE else View.GONE
    }

    private fun updateSummary() {
        // Selection is NONE only before init's first setSelection, and that case shares the people
        // summary.
        binding.summary.text = when (selection) {
            InstantSearchType.NONE -> R.string.summary_find_people
            InstantSearchType.PEOPLE -> R.string.summary_find_people
            InstantSearchType.VEHICLE -> R.string.summary_find_vehicles
            InstantSearchType.MD -> R.string.summary_find_motion
        }.str(context)
    }
}
