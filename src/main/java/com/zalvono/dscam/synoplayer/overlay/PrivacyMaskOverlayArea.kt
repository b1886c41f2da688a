/*
 * A black rectangular privacy-mask overlay that can be built at a default position, cloned, or
 * turned into a camera model's privacy mask region from its corner points.
 */
package com.zalvono.dscam.synoplayer.overlay

import android.graphics.PointF
import com.zalvono.svs.synoplayer.overlay.geometry.mutable.RectangleMutableOverlayArea
import com.zalvono.svslib.core.model.AbsCamModel
import com.zalvono.uiguideline.R as Theme

class PrivacyMaskOverlayArea(points: List<PointF>) : RectangleMutableOverlayArea(points) {
    companion object {
        /**
         * The default is a square of side 0.2 centred at 0.3 + index*0.1 on both axes. For
         * example, index 2 gives corners from 0.4 to 0.6.
         */
        fun getDefaultArea(index: Int = 0) = PrivacyMaskOverlayArea(0.3f.plus(index * 0.1f).let { position ->
            listOf(
                PointF(position - 0.1f, position - 0.1f),
                PointF(position + 0.1f, position - 0.1f),
                PointF(position + 0.1f, position + 0.1f),
                PointF(position - 0.1f, position + 0.1f)
            )
        })
    }

    override val areaColorResId = Theme.color.colorBlack

    fun toPrivacyMaskRegion(): AbsCamModel.PrivacyMaskRegion {
        return AbsCamModel.PrivacyMaskRegion(points)
    }

    override fun clone(): PrivacyMaskOverlayArea {
        return PrivacyMaskOverlayArea(points)
    }
}
