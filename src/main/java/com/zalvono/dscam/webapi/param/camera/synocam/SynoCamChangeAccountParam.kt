/*
 * Describes a change of a camera's account name as a nested security, user, account map; the
 * inherited getPairs serializes it to JSON and sends it as a plain setParams pair, since no
 * encryption info is passed.
 */
package com.zalvono.dscam.webapi.param.camera.synocam

internal class SynoCamChangeAccountParam(
    camId: Int,
    private val newAccount: String,
) : SynoCamMiscSettingParam(camId) {
    companion object {
        const val SECURITY = "security"
        const val USER = "user"
        const val ACCOUNT = "account"
    }

    override fun getSetParams(): Map<String, Any> {
        return mapOf(
            SECURITY to mapOf(
                USER to mapOf(
                    ACCOUNT to newAccount
                )
            )
        )
    }
}
