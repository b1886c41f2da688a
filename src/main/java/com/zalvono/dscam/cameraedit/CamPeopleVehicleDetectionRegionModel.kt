package com.zalvono.dscam.cameraedit

import com.zalvono.svs.synoplayer.overlay.OverlayElement
import com.zalvono.svslib.core.model.Swipeable
import java.io.Serializable

/**
 * One people/vehicle detection region in the region list: its area on the player overlay, the
 * row kind (the region control header or a region) and whether it is the selected one.
 */
open class CamPeopleVehicleDetectionRegionModel(
    val overlayElement: OverlayElement,
    val type: Swipeable.ViewType = Swipeable.ViewType.NORMAL
) : Serializable {
    var isSelect: Boolean = false

    /**
     * A copy with its own copy of the area, so edits to it leave this model's shape unchanged.
     */
    fun clone(): CamPeopleVehicleDetectionRegionModel =
        CamPeopleVehicleDetectionRegionModel(overlayElement.clone(), type).also { it.isSelect = isSelect }
}
