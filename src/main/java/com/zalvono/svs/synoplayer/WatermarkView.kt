/*
 * Draws one text watermark over the video as set by setConfig, which turns the config into paint
 * settings and visibility. onDraw then places the text at a corner, at the center, or tiled across
 * the view. The three enums map integer codes to resources and sizes through Common.getEnum, each
 * passing its own default. Until setConfig runs, onDraw draws nothing.
 */
package com.zalvono.svs.synoplayer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zalvono.svslib.core.util.Common

/**
 * Draws the server's watermark text over the video: once at the configured position, or repeated
 * over the whole picture when frequency is set.
 */
class WatermarkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    enum class WatermarkColor(val colorResId: Int) {
        WHITE(R.color.player_watermark_white),
        BLACK(R.color.player_watermark_black),
        ;
        companion object {
            fun get(type: Int): WatermarkColor = Common.getEnum(type, WHITE)
        }
    }

    enum class WatermarkPosition {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        CENTER,
        ;
        companion object {
            fun get(type: Int): WatermarkPosition = Common.getEnum(type, TOP_LEFT)
        }
    }

    enum class WatermarkSize(val textSizeDp: Float) {
        SMALL(12f),
        MEDIUM(18f),
        LARGE(24f),
        ;
        companion object {
            fun get(type: Int): WatermarkSize = Common.getEnum(type, MEDIUM)
        }
    }

    data class WatermarkConfig(
        val enabled: Boolean,
        val text: String,
        val size: WatermarkSize,
        val color: WatermarkColor,
        val opacity: Float,
        val position: WatermarkPosition,
        val frequency: Boolean
    )

    private var config: WatermarkConfig? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setConfig(config: WatermarkConfig) {
        this.config = config
        // Hidden when disabled or when there is no text, which is the same test onDraw applies.
        visibility = if (config.enabled && config.text.isNotEmpty()) VISIBLE else GONE
        paint.color = context.getColor(config.color.colorResId)
        // Opacity comes as 0..1 or as a percentage
        val opacity = if (config.opacity > 1f) config.opacity / 100f else config.opacity
        // Example: opacity 60 becomes 0.6 and then alpha 153. A value of exactly 1 is taken as
        // full opacity, not one percent.
        paint.alpha = (opacity.coerceIn(0f, 1f) * 255).toInt()
        paint.textSize = Common.dpToPixel(config.size.textSizeDp).toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Checked again here because config is null until setConfig runs.
        val config = config?.takeIf { it.enabled && it.text.isNotEmpty() } ?: return
        val textWidth = paint.measureText(config.text)
        val textHeight = paint.textSize
        // Text size is used as the line height and the margin is half of it. The y values are
        // baselines, which is why the top rows add textHeight.
        val margin = textHeight / 2
        if (config.frequency) {
            var y = textHeight + margin
            while (y < height) {
                var x = margin
                while (x < width) {
                    canvas.drawText(config.text, x, y, paint)
                    // Columns are spaced by the text width plus two text sizes, and rows by four
                    // text sizes. For example, with textSize 36 px and text 200 px wide, x runs
                    // 18, 290, 562 and y runs 54, 198, 342.
                    x += textWidth + textHeight * 2
                }
                y += textHeight * 4
            }
            return
        }
        val (x, y) = when (config.position) {
            WatermarkPosition.TOP_LEFT -> margin to textHeight + margin
            WatermarkPosition.TOP_RIGHT -> width - textWidth - margin to textHeight + margin
            WatermarkPosition.BOTTOM_LEFT -> margin to height - margin
            WatermarkPosition.BOTTOM_RIGHT -> width - textWidth - margin to height - margin
            // CENTER centers the text width horizontally and puts the baseline half a text size
            // below the middle.
            WatermarkPosition.CENTER -> (width - textWidth) / 2 to (height + textHeight) / 2
        }
        canvas.drawText(config.text, x, y, paint)
    }
}
