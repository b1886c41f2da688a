/*
 * Draws a value as a row of 25 indicator views between two optional icons, with one indicator made
 * taller to mark a threshold. Setting value or threshold recomputes isThresholdTriggered, and
 * every setter calls notifyChanged, so onBindViewHolder redraws from the current state. At bind
 * time both numbers are mapped to indicator indices over min..max. Indicators up to the value's
 * index take a lit color, which differs once the threshold is reached, and the rest take an unlit
 * color. setBoundary changes the range and clamps value into it.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.databinding.WidgetSvsThresholdPreferenceBinding
import com.zalvono.svslib.ui.databinding.WidgetSvsThresholdPreferenceIndicatorBinding
import com.zalvono.svslib.ui.preference.base.SVSPreference
import com.zalvono.svslib.ui.utils.dimen

/*
 * 1. Display a value as a bar of indicators (similar to a speaker volume bar).
 * 2. There is a threshold indicator which is the tallest light indicator.
 * 3. In XML, specify min, max and threshold by android:min, android:max and the custom threshold attr.
 */
@Suppress("LeakingThis")
open class SVSThresholdPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Must equal the number of bindings returned by getIndicatorList.
     */
    private val indicatorAmount = 25
    private var min: Int = 0
    private var max: Int = 100

    /**
     * With the default min of 0, -1 maps to index -1, so no indicator is made taller and any value
     * of -1 or more counts as triggered.
     */
    open val defaultThreshold = -1
    var threshold = defaultThreshold
        set(value) {
            field = value
            // Here this.value is the current reading and value is the new threshold.
            isThresholdTriggered = this.value >= value
            notifyChanged()
        }
    var value: Int = 50
        set(value) {
            field = value
            // This is recomputed whenever value or threshold is set, so the flag stays current.
            isThresholdTriggered = value >= threshold

            notifyChanged()
        }
    var drawableLeft: Drawable? = null
        set(value) {
            field = value
            notifyChanged()
        }
    var drawableRight: Drawable? = null
        set(value) {
            field = value
            notifyChanged()
        }
    /**
     * Can be set directly, but the next change to value or threshold overwrites it.
     */
    var isThresholdTriggered: Boolean = false
        set(value) {
            field = value
            notifyChanged()
        }

    init {
        layoutResource = R.layout.widget_svs_threshold_preference
        // Runs after value has its initial 50, so setting threshold here compares against 50.
        initAttribute(attrs)
    }

    /**
     * For example, min 10 and max 20 with value 50 set value to 20; the final notifyChanged also
     * covers the case where value was already in range.
     */
    fun setBoundary(min: Int, max: Int) {
        this.min = min
        this.max = max

        if (value < min) {
            value = min
        } else if (value > max) {
            value = max
        }

        notifyChanged()
    }

    private fun initAttribute(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SVSThresholdPreference)
        // Values read from XML are not clamped here, unlike in setBoundary.
        min = a.getInt(R.styleable.SVSThresholdPreference_android_min, 0)
        max = a.getInt(R.styleable.SVSThresholdPreference_android_max, 100)
        threshold = a.getInt(R.styleable.SVSThresholdPreference_threshold, defaultThreshold)
        drawableLeft = a.getDrawable(R.styleable.SVSThresholdPreference_android_drawableLeft)
        drawableRight = a.getDrawable(R.styleable.SVSThresholdPreference_android_drawableRight)
        a.recycle()
    }

    /*
     * 如果修改該 preference 的版型，需要一併修改此方法，以保證 binding 可用
     */
    private fun WidgetSvsThresholdPreferenceBinding.getIndicatorList(): List<WidgetSvsThresholdPreferenceIndicatorBinding> {
        // The order must match the indices 0 to 24, because the index of each binding is compared
        // with the mapped indices.
        return listOf(
            indicator0,
            indicator1,
            indicator2,
            indicator3,
            indicator4,
            indicator5,
            indicator6,
            indicator7,
            indicator8,
            indicator9,
            indicator10,
            indicator11,
            indicator12,
            indicator13,
            indicator14,
            indicator15,
            indicator16,
            indicator17,
            indicator18,
            indicator19,
            indicator20,
            indicator21,
            indicator22,
            indicator23,
            indicator24
        )
    }

    private fun mapToIndicatorIndex(value: Int): Int {
        if (value <= min) {
            return -1
        }

        // The -1 makes each indicator cover max-min/25 values ending on its upper edge. With
        // 0..100, values 1 to 4 give index 0, value 5 gives 1, value 50 gives 12 and value 100
        // gives 24 rather than 25.
        return ((value - 1 - min).toFloat() / (max - min) * indicatorAmount).toInt()
    }

    private fun WidgetSvsThresholdPreferenceBinding.updateIcon() {
        // A null drawable clears the icon.
        leftIcon.setImageDrawable(drawableLeft)
        rightIcon.setImageDrawable(drawableRight)
    }

    private fun List<WidgetSvsThresholdPreferenceIndicatorBinding>.updateThresholdIndicator() {
        val thresholdIndicatorIndex = mapToIndicatorIndex(threshold)

        forEachIndexed { index, widget ->
            widget.root.run {
                // Every indicator is reset to the normal height, so a previously tall one shrinks
                // when the threshold moves.
                layoutParams.height = if (index == thresholdIndicatorIndex) {
                    context.dimen(R.dimen.svs_threshold_threshold_indicator_height).toInt()
                } else {
                    context.dimen(R.dimen.svs_threshold_indicator_height).toInt()
                }
                // Changing layoutParams alone does not re-measure the view.
                requestLayout()
            }
        }
    }

    private fun List<WidgetSvsThresholdPreferenceIndicatorBinding>.updateIndicatorColor() {
        val valueIndicatorIndex = mapToIndicatorIndex(value)

        forEachIndexed { index, binding ->
            val colorId = when {
                // With value 50 on 0..100, indicators 0 to 12 are lit and 13 to 24 get C11.
                index > valueIndicatorIndex -> R.color.C11
                isThresholdTriggered -> R.color.C25
                else -> R.color.C20
            }
            binding.indicator.setImageResource(colorId)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // No super.onBindViewHolder call is made, so neither Preference's standard binding nor the
        // helper interface binding runs for this row.
        with(WidgetSvsThresholdPreferenceBinding.bind(holder.itemView)) {
            updateIcon()

            with(getIndicatorList()) {
                updateThresholdIndicator()
                updateIndicatorColor()
            }
        }
    }
}
