/*
 * A one-thumb slider preference: value is the stored number, passed to the base slider as a
 * one-entry list and replaced only when the change listener accepts a user move.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet

/** A slider row for one whole value; the change listener gets the new value as an Int. */
open class SVSSliderPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSBaseSliderPreference(context, attrs, defStyleAttr, defStyleRes) {

    var value: Int = 0
        private set

    fun setSliderValues(value: Int) {
        this.value = value.inBoundary()
        notifyChanged()
    }

    override fun getSliderValues(): List<Int> = listOf(value)

    /**
     * Reads the first entry, so the list must not be empty; a rejected value leaves value
     * unchanged and returns false.
     */
    override fun onSliderValuesChanged(values: List<Int>): Boolean {
        val newValue = values.first()
        if (!callChangeListener(newValue)) return false
        value = newValue
        return true
    }

    override fun clampValues() {
        value = value.inBoundary()
    }
}
