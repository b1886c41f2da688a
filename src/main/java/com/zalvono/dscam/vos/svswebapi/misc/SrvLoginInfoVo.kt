/*
 * Wraps a login-list response and returns the IP of the first record flagged as the caller's own,
 * or an empty string when there is none.
 */
package com.zalvono.dscam.vos.svswebapi.misc

import com.zalvono.svslib.core.vos.BasicVo

class SrvLoginInfoVo(val data: LoginListVo?): BasicVo() {
    val myClientIp: String
        get() {
            return data?.loginList?.firstOrNull { it.me == true }?.ip ?: ""
        }

    class LoginListVo(
        val loginList: List<LoginRecordVo>?
    )

    class LoginRecordVo(
        val ip: String?,
        val me: Boolean?
    )
}
