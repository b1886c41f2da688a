/*
 * Restyles Material's range slider after inflation by recoloring the active and inactive tracks
 * and ticks and by setting tick stroke widths from the track height. Paints and the thickness
 * field are private to RangeSlider's direct superclass. They are reached through reflected Field
 * objects resolved when the object is built, and each getter reads the base instance's current
 * paint.
 */
package com.zalvono.svslib.ui.component.slider

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import com.google.android.material.R
import com.google.android.material.slider.RangeSlider
import com.zalvono.svslib.ui.utils.colorStateList
import java.lang.reflect.Field

open class SVSRangeSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.sliderStyle,
) : RangeSlider(context, attrs, defStyleAttr) {

    ///
    /// Fields
    ///
    // `trackHeight` is Int (named trackThickness in the Material library the build uses)
    private val trackHeightField: Field = getBaseField("trackThickness")

    // `activeTicksPaint` is Paint
    private val activeTicksPaintField: Field = getBaseField("activeTicksPaint")
    private val activeTicksPaint: Paint
        get() = activeTicksPaintField[this] as Paint

    // `activeTrackPaint` is Paint
    private val activeTrackPaintField: Field = getBaseField("activeTrackPaint")
    private val activeTrackPaint: Paint
        get() = activeTrackPaintField[this] as Paint

    // `inactiveTrackPaint` is Paint
    private val inactiveTrackPaintField: Field = getBaseField("inactiveTrackPaint")
    private val inactiveTrackPaint: Paint
        get() = inactiveTrackPaintField[this] as Paint

    // `inactiveTicksPaint` is Paint
    private val inactiveTicksPaintField: Field = getBaseField("inactiveTicksPaint")
    private val inactiveTicksPaint: Paint
        inline get() = inactiveTicksPaintField[this] as Paint

    ///
    /// Main
    ///
    override fun onFinishInflate() {
        // The base inflation runs first, and the paint and tint values below are then written over
        // whatever it left.
        super.onFinishInflate()
        inactiveTrackPaint.color = context.getColor(com.zalvono.svslib.ui.R.color.slider_inactive_track)
        tickInactiveTintList = context.colorStateList(com.zalvono.svslib.ui.R.color.slider_inactive_tick)

        activeTrackPaint.color = context.getColor(com.zalvono.svslib.ui.R.color.C20)
        tickActiveTintList = context.colorStateList(com.zalvono.svslib.ui.R.color.C20)

        // Writes the value the trackHeight property reports back into the base trackThickness
        // field.
        trackHeightField[this] = trackHeight

        // Tick strokes are twice the track height, so a 4-pixel track gives 8-pixel tick strokes.
        inactiveTicksPaint.strokeWidth = trackHeight.toFloat() * 2f
        activeTicksPaint.strokeWidth = trackHeight * 2f
    }

    /**
     * Throws if the superclass declares no field with this name; isAccessible lets private fields
     * be read and written.
     */
    private fun getBaseField(fieldName: String): Field {
        val superBase = RangeSlider::class.java.superclass
        val field = superBase.getDeclaredField(fieldName)
        field.isAccessible = true
        return field
    }
}
