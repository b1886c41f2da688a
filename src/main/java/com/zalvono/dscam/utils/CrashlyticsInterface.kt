/*
 * Declares one call that switches crash report collection on or off, as CrashlyticsUtil implements
 * it.
 */
package com.zalvono.dscam.utils

interface CrashlyticsInterface {
    fun enable(enabled: Boolean)
}
