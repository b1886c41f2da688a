/*
 * Offers three icon options, people, vehicles, or both, each keyed by its SmartDetectionMode
 * value, so the selected value maps straight back to a mode.
 */
package com.zalvono.dscam.cameraedit

import android.content.Context
import android.util.AttributeSet
import androidx.preference.R as PreferenceR
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditDefine.SmartDetectionMode
import com.zalvono.svslib.ui.preference.SVSSelectableOptionPreference

/** Objects a smart detection looks for; the option value is the mode's value. */
class SmartDetectionModeIconOptionPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = PreferenceR.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSSelectableOptionPreference(context, attrs, defStyleAttr, defStyleRes) {
    private val options = listOf(
        IconOption(SmartDetectionMode.People.value, R.drawable.bt_target_people, SmartDetectionMode.People.stringResId),
        IconOption(SmartDetectionMode.Vehicle.value, R.drawable.bt_target_vehicles, SmartDetectionMode.Vehicle.stringResId),
        IconOption(SmartDetectionMode.PeopleVehicle.value, R.drawable.bt_target_people_vehicles, SmartDetectionMode.PeopleVehicle.stringResId)
    )
    /**
     * Maps each mode value to its option for the lookup in setSelectionMode.
     */
    private val selectionMap = options.associateBy { it.value }

    override fun getOptions() = options

    fun setSelectionMode(mode: SmartDetectionMode) {
        // Looks up the option by the mode's value; a mode with no listed icon passes null to
        // setOption.
        setOption(selectionMap[mode.value])
    }
}
