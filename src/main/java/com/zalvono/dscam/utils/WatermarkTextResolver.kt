/*
 * Replaces the username, hostname and client-IP placeholders in watermark text; needsClientIp lets
 * callers skip fetching an IP when the text never asks for it.
 */
package com.zalvono.dscam.utils

import kotlin.text.Regex

object WatermarkTextResolver {
    private const val TOKEN_USERNAME = "%username%"
    private const val TOKEN_HOSTNAME = "%hostname%"
    private const val TOKEN_CLIENT_IP = "%client_ip%"

    private val tokenPattern = Regex(
        listOf(TOKEN_USERNAME, TOKEN_HOSTNAME, TOKEN_CLIENT_IP).joinToString("|") {
            Regex.escape(it)
        }
    )

    fun needsClientIp(text: String): Boolean = text.contains(TOKEN_CLIENT_IP)

    fun resolve(
        text: String,
        username: String,
        hostname: String,
        clientIp: String,
    ): String {
        // The pattern is applied in one pass over the original text, so a substituted value that
        // itself contains a token stays literal.
        return tokenPattern.replace(text) { matchResult ->
            when (matchResult.value) {
                TOKEN_USERNAME -> username
                TOKEN_HOSTNAME -> hostname
                TOKEN_CLIENT_IP -> clientIp
                else -> matchResult.value
            }
        }
    }
}
