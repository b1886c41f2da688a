/*
 * Takes every StethoInterface default, so each hook does nothing.
 */
package com.zalvono.dscam.utils

object StethoUtils : StethoInterface
