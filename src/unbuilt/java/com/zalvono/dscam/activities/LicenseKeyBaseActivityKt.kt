@file:JvmName("LicenseKeyBaseActivityKt")

package com.zalvono.dscam.activities

import java.util.Locale

// A key is valid only when it has 20 characters and is already upper case
internal fun String.isInValidKey(): Boolean {
    // Digits are unchanged by upper-casing, so twenty digits pass; any lower-case letter fails.
    return this.length !=20 || this.toUpperCase(Locale.getDefault()) != this
}
