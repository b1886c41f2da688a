/*
 * Offers one icon option for each of the four OSD corners, keyed by the enum ordinal. Changing the
 * order of OsdPosition would therefore change the values this preference reports and accepts.
 */
package com.zalvono.dscam.cameraedit

import android.content.Context
import android.util.AttributeSet
import androidx.preference.R as PreferenceR
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditDefine.OsdPosition
import com.zalvono.svslib.ui.preference.SVSSelectableOptionPreference

/** Corner of the on-screen display, one icon per corner; the option value is the position's ordinal. */
class DisplayPositionIconOptionPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = PreferenceR.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSSelectableOptionPreference(context, attrs, defStyleAttr, defStyleRes) {
    private val options = listOf(
        IconOption(OsdPosition.TOP_LEFT.ordinal, R.drawable.bt_pannel_left_up, R.string.position_top_left),
        IconOption(OsdPosition.TOP_RIGHT.ordinal, R.drawable.bt_pannel_right_up, R.string.position_top_right),
        IconOption(OsdPosition.BOTTOM_LEFT.ordinal, R.drawable.bt_pannel_left_down, R.string.position_bottom_left),
        IconOption(OsdPosition.BOTTOM_RIGHT.ordinal, R.drawable.bt_pannel_right_down, R.string.position_bottom_right)
    )
    /**
     * Maps each ordinal to its option for the lookup in setSelectionMode.
     */
    private val selectionMap = options.associateBy { it.value }

    override fun getOptions() = options

    fun setSelectionMode(mode: OsdPosition) {
        // Looks up the option by ordinal; an OsdPosition with no listed icon passes null to
        // setOption.
        setOption(selectionMap[mode.ordinal])
    }
}
