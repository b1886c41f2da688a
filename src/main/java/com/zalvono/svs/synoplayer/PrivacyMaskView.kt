/*
 * Holds ratio polygons given by setRegions and fills them black on each draw, scaled to the view's
 * current size.
 */
package com.zalvono.svs.synoplayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

/**
 * Covers the privacy mask regions of the playing video with black.
 */
class PrivacyMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var regions: List<List<PointF>> = emptyList()

    fun setRegions(regions: List<List<PointF>>) {
        this.regions = regions
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Size is read at draw time, so masks follow a resize without another setRegions call.
        PrivacyMaskUtils.drawMasks(canvas, regions, width.toFloat(), height.toFloat())
    }
}
