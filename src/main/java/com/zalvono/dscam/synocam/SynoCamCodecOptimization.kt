package com.zalvono.dscam.synocam

import androidx.annotation.StringRes
import com.zalvono.dscam.R

/**
 * Smart codec optimization of a camera; value is the string the server keeps and the list
 * preference stores.
 */
enum class SynoCamCodecOptimization(val value: String, @StringRes private val resId: Int) {
    Disable("disable", R.string.str_disable),
    Low("low", R.string.sensitivity_low),
    Medium("medium", R.string.sensitivity_medium),
    High("high", R.string.sensitivity_high);

    fun getResId(): Int = resId

    companion object {
        fun get(value: String): SynoCamCodecOptimization = values().firstOrNull { it.value == value } ?: Disable
    }
}
