package com.zalvono.dscam.cameraadd

import com.zalvono.dscam.R
import com.zalvono.dscam.synocam.SynoCamCap.SynoCamDefaultCap
import com.zalvono.dscam.synocam.SynoCamModel

val SynoCamModel.camCap: SynoCamDefaultCap
    get() {
        // TC500 reuses the BC500 capability set; any model not listed here maps to UNKNOWN.
        return when (this) {
            SynoCamModel.BC500 -> SynoCamDefaultCap.BC500
            SynoCamModel.TC500 -> SynoCamDefaultCap.BC500
            SynoCamModel.CC400W -> SynoCamDefaultCap.CC400W
            SynoCamModel.FC600 -> SynoCamDefaultCap.FC600
            SynoCamModel.BC800Z -> SynoCamDefaultCap.BC800Z
            else -> SynoCamDefaultCap.UNKNOWN
        }
    }

object CamAddDefine {
    /**
     * The first rule an account breaks, with the hint that tells the rule; NONE when it breaks none.
     */
    enum class AccountRulesError(val errorHintRes: Int) {
        NONE(0),
        INVALID_LENGTH(R.string.account_input_length_check),
        INVALID_CHAR(R.string.account_input_char_check),
        BLACKLISTED(R.string.account_input_blacklist_check),
        SYS_RESERVED(R.string.account_input_system_reserve_check)
    }

    /**
     * The first rule a password breaks, with the hint that tells the rule; NONE when it breaks none.
     */
    enum class PasswordRulesError(val errorHintRes: Int) {
        NONE(0),
        INVALID_LENGTH(R.string.pwd_strength_length_check),
        INVALID_CHAR(R.string.pwd_strength_char_check),
        NON_ASCII(R.string.pwd_strength_valid_chars),
        SIMILAR_TO_ACCOUNT(R.string.pwd_strength_similar_check),
        TOO_WEAK(R.string.pwd_strength_check)
    }

    /**
     * Password strength by score: 0 is nothing typed, higher scores are stronger; scores above the
     * top are STRONG.
     */
    enum class PasswordStrength(val score: Int, val stringRes: Int) {
        NONE(0, 0),
        VERY_WEAK(1, R.string.passwd_very_weak),
        WEAK(2, R.string.passwd_weak),
        MEDIUM(3, R.string.passwd_medium),
        STRONG(4, R.string.passwd_strong);

        companion object {
            fun get(score: Int): PasswordStrength =
                entries.firstOrNull { it.score == score } ?: if (score > STRONG.score) STRONG else NONE
        }
    }

    /**
     * The result the server gives for each camera it tried to log in to while adding.
     */
    enum class CamAuthStatus(val value: Int) {
        SUCCESS(0),
        UNAUTHORIZED(1),
        CONNECT_FAILED(2),
        CONNECT_HOST_FAILED(3),
        UNKNOWN(-1);

        companion object {
            fun get(value: Int?): CamAuthStatus = entries.firstOrNull { it.value == value } ?: UNKNOWN

            /**
             * The camera answered, whether or not the credentials were right.
             */
            fun isReachable(value: Int): Boolean = get(value).let { it == SUCCESS || it == UNAUTHORIZED }
        }
    }
}
