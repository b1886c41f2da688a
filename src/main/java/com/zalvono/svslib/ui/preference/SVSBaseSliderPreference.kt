package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.RangeSlider
import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.databinding.WidgetSvsSliderPreferenceBinding
import com.zalvono.svslib.ui.preference.base.SVSPreference

/**
 * A preference row holding a slider over whole steps from min to max. Subclasses hold one value or
 * a range; the change listener gets the new value when the user lets go of the thumb, and the
 * value is kept only if the listener accepts it.
 */
abstract class SVSBaseSliderPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSPreference(context, attrs, defStyleAttr, defStyleRes) {

    protected var min: Int = 0
    protected var max: Int = 100
    private var unitString: String = ""
    private var labelFormatter: ((Float) -> String)? = null

    init {
        layoutResource = R.layout.widget_svs_slider_preference
    }

    /** The slider values, each within min..max. */
    protected abstract fun getSliderValues(): List<Int>

    /** Called when the user lets go of the thumb; returns whether the new values were kept. */
    protected abstract fun onSliderValuesChanged(values: List<Int>): Boolean

    /** Keeps the current values inside the new bounds. */
    protected abstract fun clampValues()

    fun setSliderBoundary(min: Int, max: Int) {
        this.min = min
        this.max = max
        clampValues()
        notifyChanged()
    }

    fun setUnitString(unit: String) {
        unitString = unit
        notifyChanged()
    }

    fun setLabelFormatter(formatter: (Float) -> String) {
        labelFormatter = formatter
        notifyChanged()
    }

    protected fun Int.inBoundary(): Int = coerceIn(min, maxOf(min, max))

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val slider = WidgetSvsSliderPreferenceBinding.bind(holder.itemView).slider
        slider.clearOnSliderTouchListeners()
        slider.stepSize = 1f
        slider.valueFrom = min.toFloat()
        // A slider needs valueTo above valueFrom; a single-step range is shown disabled.
        slider.valueTo = maxOf(max, min + 1).toFloat()
        slider.isEnabled = isEnabled && max > min
        slider.values = getSliderValues().map { it.inBoundary().toFloat() }
        slider.setLabelFormatter(LabelFormatter { value ->
            labelFormatter?.invoke(value) ?: "${value.toInt()} $unitString".trim()
        })
        slider.addOnSliderTouchListener(object : RangeSlider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: RangeSlider) = Unit

            override fun onStopTrackingTouch(slider: RangeSlider) {
                val newValues = slider.values.map { it.toInt() }
                if (newValues != getSliderValues()) {
                    if (onSliderValuesChanged(newValues)) {
                        notifyChanged()
                    } else {
                        slider.values = getSliderValues().map { it.inBoundary().toFloat() }
                    }
                }
            }
        })
    }
}
