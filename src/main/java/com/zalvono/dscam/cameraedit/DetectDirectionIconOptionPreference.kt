/*
 * Offers two icon options, one-way and two-way fence crossing, each keyed by its
 * DetectionDirection value, so the value read back from the preference can be matched to a
 * direction.
 */
package com.zalvono.dscam.cameraedit

import android.content.Context
import android.util.AttributeSet
import androidx.preference.R as PreferenceR
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditDefine.DetectionDirection
import com.zalvono.svslib.ui.preference.SVSSelectableOptionPreference

/** Crossing direction of an intrusion fence; the option value is the direction's value. */
class DetectDirectionIconOptionPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = PreferenceR.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSSelectableOptionPreference(context, attrs, defStyleAttr, defStyleRes) {
    private val options = listOf(
        IconOption(DetectionDirection.OneWay.value, R.drawable.bt_oneway, DetectionDirection.OneWay.stringResId),
        IconOption(DetectionDirection.TwoWay.value, R.drawable.bt_twoway, DetectionDirection.TwoWay.stringResId)
    )
    /**
     * Maps each option value to its option, so setSelectionMode can find the icon for a direction.
     */
    private val selectionMap = options.associateBy { it.value }

    override fun getOptions() = options

    fun setSelectionMode(mode: DetectionDirection) {
        // A direction whose value matches no option passes null to setOption.
        setOption(selectionMap[mode.value])
    }
}
