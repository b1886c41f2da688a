/*
 * Pairs each Wi-Fi security mode with a display label and a key string, and supports lookup by key
 * and listing for selection.
 */
package com.zalvono.dscam.camera.add.wireless

import com.zalvono.dscam.R
import com.zalvono.svslib.core.util.SVSStringUtils

enum class SecurityMode(open val displayString: String, val value: String) {
	None("","none"){
        override val displayString : String get() = SVSStringUtils.getString(R.string.str_none)
    },
	WPA("WPA","wpa-psk"),
	WPA2_3("WPA2/WPA3", "wpa-psk-sae"),

	WPA3("WPA3", "wpa-sae"),
	UNKNOWN("","UNKNOWN");

	companion object {
		private val valueMap = values().associateBy(SecurityMode::value)
		/**
		 * A key with no matching mode, for example "wep", returns UNKNOWN rather than null.
		 */
		operator fun get(typeKey: String) =
			valueMap[typeKey] ?: UNKNOWN

        // All modes except the trailing UNKNOWN
        private val validList: List<SecurityMode> get() = values().toList().subList(0, values().lastIndex)

        /**
         * Built in the same order as valueList, so index i in both arrays names the same mode.
         */
        val displayList: Array<String> get() = validList.map { it.displayString }.toTypedArray()

        val valueList: Array<String> get() = validList.map { it.value }.toTypedArray()
	}
}
