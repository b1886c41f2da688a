package com.zalvono.svslib.core.util

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Blurs a bitmap off the main thread with the radius of a [BlurEffect] and hands the blurred copy
 * to the callback on the main thread. The source bitmap is left untouched.
 */
object BlurExecutor {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun blur(src: Bitmap, callback: (Bitmap) -> Unit, effect: BlurEffect = BlurEffect.STRONG): Job =
        scope.launch {
            val result = blurBitmap(src, effect.radius.toInt())
            ensureActive()
            withContext(Dispatchers.Main) { callback(result) }
        }

    /** A horizontal then a vertical box blur of the given radius over the ARGB pixels. */
    private fun blurBitmap(src: Bitmap, radius: Int): Bitmap {
        val width = src.width
        val height = src.height
        val pixels = IntArray(width * height)
        src.getPixels(pixels, 0, width, 0, 0, width, height)
        if (radius > 0) {
            val tmp = IntArray(pixels.size)
            boxBlur(pixels, tmp, width, height, radius, 1, width)
            boxBlur(tmp, pixels, height, width, radius, width, 1)
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Averages each pixel with its neighbours within [radius] along one direction: [step] moves
     * along a line of [length] pixels, [lineStep] moves to the next of [lines] lines.
     */
    private fun boxBlur(input: IntArray, output: IntArray, length: Int, lines: Int, radius: Int,
                        step: Int, lineStep: Int) {
        for (line in 0 until lines) {
            val base = line * lineStep
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0; var count = 0
                for (k in maxOf(0, i - radius)..minOf(length - 1, i + radius)) {
                    val p = input[base + k * step]
                    a += p ushr 24; r += (p shr 16) and 0xff; g += (p shr 8) and 0xff; b += p and 0xff
                    count++
                }
                output[base + i * step] =
                    (a / count shl 24) or (r / count shl 16) or (g / count shl 8) or (b / count)
            }
        }
    }
}
