package com.zalvono.dscam.cameraedit

import com.zalvono.dscam.synoplayer.overlay.PrivacyMaskOverlayArea
import com.zalvono.svslib.core.model.Swipeable

/**
 * One privacy mask zone in the zone list: its area on the player overlay and whether it is the
 * selected one.
 */
open class CamPrivacyMaskModel(val overlayElement: PrivacyMaskOverlayArea?) {
    open val type: Swipeable.ViewType = Swipeable.ViewType.NORMAL
    var isSelect: Boolean = false
}

/** The "add zone" button row that ends the zone list. */
class CamPrivacyMaskAddZoneModel : CamPrivacyMaskModel(null) {
    override val type: Swipeable.ViewType = Swipeable.ViewType.HEADER
}
