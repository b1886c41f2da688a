/*
 * A two-thumb slider preference: values holds the range, getSliderValues hands its two ends to the
 * base slider, and a user move is kept only if the change listener accepts the new range.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet

/** A slider row for a range of whole values; the change listener gets the new IntRange. */
open class SVSRangeSliderPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSBaseSliderPreference(context, attrs, defStyleAttr, defStyleRes) {

    var values: IntRange = 0..0
        private set

    fun setSliderValues(from: Int, to: Int) {
        values = from.inBoundary()..to.inBoundary()
        notifyChanged()
    }

    override fun getSliderValues(): List<Int> = listOf(values.first, values.last)

    /**
     * Takes the first and last entries as the ends, so the list must not be empty; with [10, 40]
     * the listener gets 10..40, and on false the old range stays and false is returned.
     */
    override fun onSliderValuesChanged(values: List<Int>): Boolean {
        val newRange = values.first()..values.last()
        if (!callChangeListener(newRange)) return false
        this.values = newRange
        return true
    }

    override fun clampValues() {
        values = values.first.inBoundary()..values.last.inBoundary()
    }
}
