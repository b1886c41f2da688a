/*
 * Describes a password change as a changePassword map holding the new and the old password. It
 * passes encryption info to the base class, so the inherited getPairs encrypts the setParams JSON
 * before adding it.
 */
package com.zalvono.dscam.webapi.param.camera.synocam

import com.zalvono.dscam.vos.dsmwebapi.EncryptVo

internal class SynoCamChangePasswordParam(
    camId: Int,
    private val oldPassword: String,
    private val newPassword: String,
    encryptInfo: EncryptVo,
) : SynoCamMiscSettingParam(
    camId = camId,
    encryptInfo = encryptInfo
) {
    companion object {
        const val CHANGE_PASSWORD = "changePassword"
        const val NEW_PASSWORD = "password"
        const val OLD_PASSWORD = "ori_password"
    }

    override fun getSetParams(): Map<String, Any> {
        return mapOf(
            CHANGE_PASSWORD to mapOf(
                NEW_PASSWORD to newPassword,
                OLD_PASSWORD to oldPassword
            )
        )
    }
}
