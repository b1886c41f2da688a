/*
 * Pairs a camera with a selection flag, false by default.
 */
package com.zalvono.dscam.activities

import com.zalvono.dscam.models.CamModel

data class DataBundle(
    var item: CamModel,
    var isSelected: Boolean = false)
