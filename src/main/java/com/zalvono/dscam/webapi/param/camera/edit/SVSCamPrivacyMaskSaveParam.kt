/*
 * Reuses the optional-save parameter base with the PRIVACY_MASK check flag for the given camera
 * model.
 */
package com.zalvono.dscam.webapi.param.camera.edit

import com.zalvono.dscam.models.CamModel
import com.zalvono.svslib.core.define.CamDefine

class SVSCamPrivacyMaskSaveParam(camModel: CamModel) : SVSCamSaveOptParam(camModel, CamDefine.CamParamCheckFlag.PRIVACY_MASK)
