/*
 * Draws a single-value slider whose active track runs from a chosen center value to the current
 * value, with a ringed dot marking that center and labels showing the value relative to it. It
 * replaces the base drawing in onDraw and reaches private fields and methods of RangeSlider's
 * direct superclass through reflection, resolved once when the object is built. Any value set is
 * truncated to Int before it reaches the base.
 */
package com.zalvono.svslib.ui.component.slider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.google.android.material.R
import com.google.android.material.slider.LabelFormatter
import com.google.android.material.slider.RangeSlider
import com.zalvono.svslib.ui.utils.color
import com.zalvono.svslib.ui.utils.dimen
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.security.InvalidParameterException

class SVSOffsetSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.sliderStyle,
) : SVSRangeSlider(context, attrs, defStyleAttr) {

    /**
     * Each read of the getter fetches the paint currently held by the base instance.
     */
    private val activeTrackPaintField: Field = getBaseField("activeTrackPaint")
    private val activeTrackPaint: Paint
        get() = activeTrackPaintField[this] as Paint

    private val inactiveTrackPaintField: Field = getBaseField("inactiveTrackPaint")
    private val inactiveTrackPaint: Paint
        get() = inactiveTrackPaintField[this] as Paint

    private val calculateTopMethod: Method = getBaseMethod("calculateTop")

    private val normalizeValueMethod: Method = getBaseMethod(
        "normalizeValue",
        Float::class.javaPrimitiveType!!
    )

    private val ensureLabelsAddedMethod: Method = getBaseMethod("ensureLabelsAdded")
    private val ensureLabelsRemovedMethod: Method = getBaseMethod("ensureLabelsRemoved")
    private val drawThumbsMethod: Method = getBaseMethod(
        "drawThumbs",
        Canvas::class.java,
        Int::class.javaPrimitiveType!!,
        Int::class.javaPrimitiveType!!
    )

    /**
     * Value the active track starts from and that labels are measured against; with offsetCenter
     * 50, a value of 70 is labeled 20 and a value of 30 is labeled -20.
     */
    var offsetCenter = 0

    private val offsetCenterPointRadius: Float
    private val offsetCenterPaint: Paint
    private val offsetCenterStrokePaint: Paint

    init {
        offsetCenterPaint = Paint().apply {
            color = context.color(com.zalvono.svslib.ui.R.color.C4)
        }
        offsetCenterStrokePaint = Paint().apply {
            strokeWidth = context.dimen(com.zalvono.svslib.ui.R.dimen.offset_slider_center_point_stroke_width)
            style = Paint.Style.STROKE
            color = context.color(com.zalvono.svslib.ui.R.color.C11)
        }
        offsetCenterPointRadius = context.dimen(com.zalvono.svslib.ui.R.dimen.offset_slider_center_point_radius)

        setLabelFormatter(LabelFormatter { value: Float -> (value.toInt() - offsetCenter).toString() })
    }

    /**
     * Setting the same Int again does nothing; otherwise it calls the parent setValues with one
     * float, bypassing this class's override.
     */
    var value: Int
        inline get() = values.first().toInt()
        set(value) {
            if (this.value == value) return
            super.setValues(listOf(value.toFloat()))
        }

    override fun setValues(values: List<Float>) {
        // Anything but exactly one value throws, and the one value is truncated, so 2.7 becomes 2.
        if (values.size != 1) throw InvalidParameterException("Only support one value.")
        value = values.first().toInt()
    }

    override fun onDraw(canvas: Canvas) {
        // The base onDraw is not called, and the parts are drawn in this order so the center point
        // covers the tracks and the thumbs cover everything.
        val centerHeight = calculateTop()

        drawInactiveTrack(canvas, centerHeight.toFloat())
        drawActiveTrack(canvas, centerHeight.toFloat())
        drawOffsetCenterPoint(canvas, centerHeight.toFloat())
        drawLabels()
        drawThumbs(canvas, centerHeight)
    }

    /**
     * X positions add trackSidePadding to the normalized value times trackWidth; if normalizeValue
     * returns 0.25 with padding 10 and width 200, x is 60.
     */
    private fun drawInactiveTrack(canvas: Canvas, centerHeight: Float) = canvas.drawLine(
        trackSidePadding + normalizeValue(valueFrom) * trackWidth,
        centerHeight,
        trackSidePadding + normalizeValue(valueTo) * trackWidth,
        centerHeight,
        inactiveTrackPaint
    )

    /**
     * When value is below offsetCenter the end point lies left of the start, so the line runs
     * leftward from the center.
     */
    private fun drawActiveTrack(canvas: Canvas, centerHeight: Float) = canvas.drawLine(
        trackSidePadding + normalizeValue(offsetCenter.toFloat()) * trackWidth,
        centerHeight,
        trackSidePadding + normalizeValue(value.toFloat()) * trackWidth,
        centerHeight,
        activeTrackPaint
    )

    private fun drawOffsetCenterPoint(canvas: Canvas, centerHeight: Float) {
        val offsetCenterX = trackSidePadding + normalizeValue(offsetCenter.toFloat()) * trackWidth
        // The fill is drawn before the stroke so the ring outline stays on top.
        canvas.drawCircle(offsetCenterX, centerHeight, offsetCenterPointRadius, offsetCenterPaint)
        canvas.drawCircle(offsetCenterX, centerHeight, offsetCenterPointRadius, offsetCenterStrokePaint)
    }

    private fun drawLabels() {
        // An activeThumbIndex of -1 means no thumb is active, so labels are added while one is and
        // removed otherwise.
        if (activeThumbIndex != -1) {
            ensureLabelsAddedMethod.invoke(this)
        } else {
            ensureLabelsRemovedMethod.invoke(this)
        }
    }

    private fun drawThumbs(canvas: Canvas, centerHeight: Int) {
        drawThumbsMethod.invoke(this, canvas, trackWidth, centerHeight)
    }


    ///
    /// Helper
    ///
    private fun calculateTop(): Int = calculateTopMethod.invoke(this) as Int
    private fun normalizeValue(value: Float): Float = normalizeValueMethod.invoke(this, value) as Float

    /**
     * Looks names up on RangeSlider's direct superclass, not on this class; a missing name throws
     * during construction, since every reflected member here is resolved in an initializer.
     */
    private fun getBaseField(fieldName: String): Field {
        val superBase = RangeSlider::class.java.superclass
        val field = superBase.getDeclaredField(fieldName)
        field.isAccessible = true
        return field
    }

    private fun getBaseMethod(methodName: String, vararg parameterTypes: Class<*>): Method {
        val superBase = RangeSlider::class.java.superclass
        val method = superBase.getDeclaredMethod(methodName, *parameterTypes)
        method.isAccessible = true
        return method
    }
}
