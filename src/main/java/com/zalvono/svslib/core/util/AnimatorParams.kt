package com.zalvono.svslib.core.util

/**
 * The target values of a view animation, set builder-style, e.g.
 * `AnimatorParams(300).setAlpha(1f)`; read back when starting the animation and when logging it.
 */
class AnimatorParams(val duration: Long) {
    private var alphaValue = 1f
    private var scaleXValue = 1f
    private var scaleYValue = 1f
    private var xValue = 0f
    private var startDelayValue = 0L

    val alpha: Float get() = alphaValue
    val scaleX: Float get() = scaleXValue
    val scaleY: Float get() = scaleYValue
    val x: Float get() = xValue
    val startDelay: Long get() = startDelayValue

    fun setAlpha(alpha: Float) = apply { alphaValue = alpha }
    fun setScaleX(scaleX: Float) = apply { scaleXValue = scaleX }
    fun setScaleY(scaleY: Float) = apply { scaleYValue = scaleY }
    fun setX(x: Float) = apply { xValue = x }
    fun setStartDelay(startDelay: Long) = apply { startDelayValue = startDelay }

    override fun toString(): String =
        "duration=$duration startDelay=$startDelay alpha=$alpha scaleX=$scaleX scaleY=$scaleY x=$x"
}
