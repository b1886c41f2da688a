/*
 * Pairs a camera with the download type used for its range export.
 */
package com.zalvono.dscam.download

import com.zalvono.dscam.models.CamModel

data class MultiRecordingDownloadBundle(val type: Int, val camModel: CamModel)
