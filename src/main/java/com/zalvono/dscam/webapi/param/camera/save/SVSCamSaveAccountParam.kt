/*
 * Extends the camera-id save parameters with one userName entry that carries the new account.
 */
package com.zalvono.dscam.webapi.param.camera.save

import com.zalvono.svslib.core.util.SVSApiParam

class SVSCamSaveAccountParam(camId: Int, private val newAccount: String) : SVSCamSaveSimpleIdParam(camId) {
    override fun getPairs(): ArrayList<Pair<String, String>> {
        // Copies the base pairs into a new list first, so appending here never alters the list the
        // parent returned.
        return ArrayList(super.getPairs())
            .also {
                it.add(SVSApiParam(ACCOUNT, newAccount))
            }
    }

    companion object {
        private const val ACCOUNT = "userName"
    }
}
