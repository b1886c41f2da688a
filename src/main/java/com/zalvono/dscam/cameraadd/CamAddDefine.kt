package com.zalvono.dscam.cameraadd

import com.zalvono.dscam.synocam.SynoCamCap.SynoCamDefaultCap
import com.zalvono.dscam.synocam.SynoCamModel

val SynoCamModel.camCap: SynoCamDefaultCap
    get() {
        // TC500 reuses the BC500 capability set; any model not listed here maps to UNKNOWN.
        return when (this) {
            SynoCamModel.BC500 -> SynoCamDefaultCap.BC500
            SynoCamModel.TC500 -> SynoCamDefaultCap.BC500
            SynoCamModel.CC400W -> SynoCamDefaultCap.CC400W
            SynoCamModel.FC600 -> SynoCamDefaultCap.FC600
            SynoCamModel.BC800Z -> SynoCamDefaultCap.BC800Z
            else -> SynoCamDefaultCap.UNKNOWN
        }
    }
