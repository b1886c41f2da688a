/*
 * Holds shared string keys for intent arguments and application metadata flags, plus a fixed
 * back-press delay value.
 */
package com.zalvono.sylibx.switchaccount.core.manager.other.util

object Common {
    const val ARGS_ACCOUNT: String = "account"
    const val ARGS_USER_INPUT_ADDRESS: String = "user_input_address"

    /**
     * These three names are read as boolean application metadata keys by PackageUtil.
     */
    const val KEEP_DELETED_HISTORY_RECORD: String = "keepDeletedHistoryRecord"
    const val SUPPORT_MULTIPLE_LOGIN: String = "supportMultipleLogin"
    const val SUPPORT_SWITCH_ACCOUNT: String = "supportSwitchAccount"
    /**
     * Read as a boolean intent extra, defaulting to false, by
     * AbstractSwitchLoginActivity.onBackPressed.
     */
    const val LOGOUT_WHEN_BACK_PRESS = "logoutWhenBackPress"
    const val AUTH_SESSION = "authSession"

    const val AUTH_DEVICE_SUFFIX = "authDeviceSuffix"

    const val BACK_DELAY: Long = 2000
}
