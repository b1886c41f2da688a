/*
 * Header row model for the region list, holding an OverlayDummyElement instead of a region
 * overlay.
 */
package com.zalvono.dscam.cameraedit

import com.zalvono.svs.synoplayer.overlay.OverlayDummyElement
import com.zalvono.svslib.core.model.Swipeable

class CamPeopleVehicleDetectionAreaControlModel : CamPeopleVehicleDetectionRegionModel(
    OverlayDummyElement(),
    Swipeable.ViewType.HEADER
)
