package com.zalvono.svslib.core.util

/** A debug feature that the developer mode switches on and off. */
interface FeatureUtility {
    var enabled: Boolean
}
