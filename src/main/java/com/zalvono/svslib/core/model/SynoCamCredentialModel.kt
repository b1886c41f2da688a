package com.zalvono.svslib.core.model

/**
 * The account and password to be set on a camera, with the rules both must keep: the account is
 * 1–32 letters, digits, '-', '_' or '.', and not a reserved name; the password is 8–64 printable
 * ASCII characters without spaces or quotes, does not contain the account, and uses at least
 * three of lower case, upper case, digits and symbols.
 */
class SynoCamCredentialModel {
    private var accountValue = ""
    private var passwordValue = ""

    val account: String get() = accountValue
    val password: String get() = passwordValue

    fun setAccount(account: String) {
        accountValue = account
    }

    fun setPassword(password: String) {
        passwordValue = password
    }

    val isAccountLengthValid: Boolean
        get() = accountValue.length in ACCOUNT_MIN_LENGTH..ACCOUNT_MAX_LENGTH

    val isAccountCharValid: Boolean
        get() = accountValue.all { it.isAsciiLetterOrDigit() || it in "-_." }

    val isAccountBlackListed: Boolean
        get() = accountValue.lowercase() in ACCOUNT_BLACKLIST

    val isAccountSystemReserved: Boolean
        get() = accountValue.lowercase() in ACCOUNT_SYSTEM_RESERVED

    val isPasswordLengthValid: Boolean
        get() = passwordValue.length in PASSWORD_MIN_LENGTH..PASSWORD_MAX_LENGTH

    val isPasswordAsciiOnly: Boolean
        get() = passwordValue.all { it.code in 0x20..0x7e }

    val isPasswordCharValid: Boolean
        get() = passwordValue.none { it in PASSWORD_INVALID_CHARS }

    val isPasswordSimilarToAccount: Boolean
        get() = accountValue.isNotEmpty() && passwordValue.lowercase().let {
            it.contains(accountValue.lowercase()) || it.contains(accountValue.lowercase().reversed())
        }

    /** 0 when empty, otherwise the number of character classes used (lower, upper, digit, symbol). */
    val passwordStrengthScore: Int
        get() = if (passwordValue.isEmpty()) 0 else listOf<(Char) -> Boolean>(
            { it in 'a'..'z' }, { it in 'A'..'Z' }, { it in '0'..'9' }, { !it.isAsciiLetterOrDigit() }
        ).count { test -> passwordValue.any(test) }

    val isPasswordStrengthPass: Boolean
        get() = passwordStrengthScore >= PASSWORD_MIN_STRENGTH

    private fun Char.isAsciiLetterOrDigit() = this in 'a'..'z' || this in 'A'..'Z' || this in '0'..'9'

    companion object {
        private const val ACCOUNT_MIN_LENGTH = 1
        private const val ACCOUNT_MAX_LENGTH = 32
        private const val PASSWORD_MIN_LENGTH = 8
        private const val PASSWORD_MAX_LENGTH = 64
        private const val PASSWORD_MIN_STRENGTH = 3
        private const val PASSWORD_INVALID_CHARS = " \"'\\`"
        private val ACCOUNT_BLACKLIST = setOf("root", "guest", "anonymous")
        private val ACCOUNT_SYSTEM_RESERVED = setOf("system", "daemon", "nobody", "admin")
    }
}
