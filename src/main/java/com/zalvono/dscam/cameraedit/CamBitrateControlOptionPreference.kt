/*
 * Offers a two-choice picker for bitrate control mode, variable or constant, built on
 * SVSSelectableOptionPreference.
 */
package com.zalvono.dscam.cameraedit

import android.content.Context
import android.util.AttributeSet
import androidx.preference.R
import com.zalvono.dscam.cameraedit.CamEditDefine.BitrateControlMode
import com.zalvono.svslib.ui.preference.SVSSelectableOptionPreference

class CamBitrateControlOptionPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
): SVSSelectableOptionPreference (context, attrs, defStyleAttr, defStyleRes) {
    private val options = listOf(
        TextOption(BitrateControlMode.VARIABLE.type, BitrateControlMode.VARIABLE.stringResId),
        TextOption(BitrateControlMode.CONSTANT.type, BitrateControlMode.CONSTANT.stringResId)
    )
    /**
     * Keys the options by their value, which is the mode's type, so setSelectionMode finds the
     * option in one lookup; a type matching neither entry yields null.
     */
    private val selectionMap = options.associateBy { it.value }

    init {
        // Turns off the automatic summary.
        summaryProvider = null
    }

    override fun getOptions() = options

    fun setSelectionMode(mode: BitrateControlMode) {
        setOption(selectionMap[mode.type])
    }
}
