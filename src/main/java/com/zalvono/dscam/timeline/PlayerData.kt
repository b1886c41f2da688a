/*
 * Mutable holder for a player's camera, notification camera and recording; each defaults to null.
 */
package com.zalvono.dscam.timeline

import com.zalvono.dscam.models.CamModel
import com.zalvono.svslib.core.model.RecModel

data class PlayerData(var camModel: CamModel? = null,
                      var notificationCamModel: CamModel? = null,
                      var recModel: RecModel? = null)
