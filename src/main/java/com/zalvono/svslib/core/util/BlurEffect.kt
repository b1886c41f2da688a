package com.zalvono.svslib.core.util

/**
 * [radius]
 * The radius should be between 0 to 25
 */
enum class BlurEffect (val radius: Float) {

    /**
     * Radii stay within the documented 0 to 25 range; NONE applies no blur.
     */
    STRONG(25f),
    SOFT(5f),
    LIGHT(1f),
    NONE(0f)
}
