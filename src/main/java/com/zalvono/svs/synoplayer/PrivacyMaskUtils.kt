package com.zalvono.svs.synoplayer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

/**
 * Privacy masks are polygons whose points are ratios (0..1) of the video's width and height.
 */
object PrivacyMaskUtils {
    private val maskPaint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.FILL
    }

    fun createPath(region: List<PointF>, width: Float, height: Float): Path = Path().apply {
        region.forEachIndexed { index, point ->
            if (index == 0) moveTo(point.x * width, point.y * height) else lineTo(point.x * width, point.y * height)
        }
        close()
    }

    fun drawMasks(canvas: Canvas, regions: List<List<PointF>>, width: Float, height: Float) {
        regions.filter { it.isNotEmpty() }.forEach { canvas.drawPath(createPath(it, width, height), maskPaint) }
    }

    /**
     * Returns a copy of the snapshot with every region painted black; the source is left as is.
     */
    fun hideWithMask(snapshot: Bitmap, regions: List<List<PointF>>): Bitmap {
        val masked = snapshot.copy(Bitmap.Config.ARGB_8888, true)
        drawMasks(Canvas(masked), regions, masked.width.toFloat(), masked.height.toFloat())
        return masked
    }
}
