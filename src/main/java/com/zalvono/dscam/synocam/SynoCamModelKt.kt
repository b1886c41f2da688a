/*
 * Adds derived per-model properties to SynoCamModel: wireless and fish-eye flags, the detection
 * matrix size and a drawable for the product image.
 */
package com.zalvono.dscam.synocam

import android.util.Size

fun SynoCamModel.isWireless(): Boolean {
    return when (this) {
        SynoCamModel.CC400W -> true
        else -> false
    }
}

fun SynoCamModel.isFishEye(): Boolean {
    return when (this) {
        SynoCamModel.FC600 -> true
        else -> false
    }
}

/**
 * 支援的偵測矩陣大小
 */
@Suppress("SpellCheckingInspection")
val SynoCamModel.detectMatrix: Size
    get() = if (isFishEye()) {
        // Only FC600 counts as fish-eye, so it alone gets 24 by 24; every other model, UNKNOWN
        // included, gets 32 by 18.
        Size(24, 24)
    } else {
        Size(32, 18)
    }

@Deprecated(
    "remote config is not support with this",
    ReplaceWith("SynoCamCapability.get()", "com", "synology", "dscam", "synocam")
)
val SynoCamModel.productImgRes: Int
    get() = when (this) {
        SynoCamModel.CC400W -> {
            R.drawable.img_synocam_cc400w
        }

        SynoCamModel.FC600 -> {
            R.drawable.img_synocam_fc600
        }

        SynoCamModel.BC500 -> {
            R.drawable.img_bc500
        }

        SynoCamModel.TC500 -> {
            R.drawable.img_tc500
        }

        SynoCamModel.BC800Z -> {
            R.drawable.img_synocam_bc800z
        }

        else -> {
            // UNKNOWN and any entry not listed above fall back to the empty-list icon.
            R.drawable.icon_cam_list_empty
        }
    }
