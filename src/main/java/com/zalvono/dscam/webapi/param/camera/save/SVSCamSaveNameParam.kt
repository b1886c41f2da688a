/*
 * Extends the camera-id save parameters with one newName entry, placed after the base pairs.
 */
package com.zalvono.dscam.webapi.param.camera.save

import com.zalvono.svslib.core.util.SVSApiParam

class SVSCamSaveNameParam(camId: Int, private val newName: String) : SVSCamSaveSimpleIdParam(camId) {
    /**
     * Builds a fresh copy on each call, so repeated calls never pile up duplicate newName entries.
     */
    override fun getPairs(): ArrayList<Pair<String, String>> {
        return ArrayList(super.getPairs())
            .also {
                it.add(SVSApiParam(NEW_NAME, newName))
            }
    }

    companion object {
        private const val NEW_NAME = "newName"
    }
}
