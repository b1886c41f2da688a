/*
 * Maps the device's default locale to a three-letter language code, picking regional codes for
 * Chinese (TW and HK give cht, else chs) and Portuguese (BR gives ptb, else ptg), and falling back
 * to enu for any unlisted language.
 */
package com.zalvono.dscam.utils

import java.util.Locale

object SynoLanguageUtils {
    @JvmStatic
    fun getSynoLanguageCode(): String {
        val locale = Locale.getDefault()
        return when (val lang = locale.language) {
            "zh" -> when (locale.country) {
                "TW", "HK" -> "cht"
                else -> "chs"
            }
            "pt" -> when (locale.country) {
                "BR" -> "ptb"
                else -> "ptg"
            }
            else -> LANG_TO_SYNO_MAP.getOrDefault(lang, "enu")
        }
    }

    /**
     * Keyed by language code only, so zh and pt never reach it; the three Norwegian tags no, nb
     * and nn all share nor.
     */
    private val LANG_TO_SYNO_MAP = mapOf(
        "cs" to "csy",
        "da" to "dan",
        "nl" to "nld",
        "fr" to "fre",
        "de" to "ger",
        "hu" to "hun",
        "it" to "ita",
        "ja" to "jpn",
        "ko" to "krn",
        "no" to "nor",
        "nb" to "nor",
        "nn" to "nor",
        "pl" to "plk",
        "ru" to "rus",
        "es" to "spn",
        "sv" to "sve",
        "tr" to "trk",
        "th" to "tha"
    )
}
