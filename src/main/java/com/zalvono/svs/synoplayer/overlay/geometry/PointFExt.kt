/*
 * Copies a PointF's coordinates into a new, independent instance.
 */
package com.zalvono.svs.synoplayer.overlay.geometry

import android.graphics.PointF

fun PointF.clone(): PointF = PointF(x, y)
