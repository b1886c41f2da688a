package com.zalvono.DScam.activities

import com.zalvono.DScam.models.CamModel

/**
 * Pairs a camera with a mutable selection flag that starts unselected.
 */
data class DataBundle(
    var item: CamModel,
    var isSelected: Boolean = false)
