package com.zalvono.dscam.camera.add

/**
 * Errors a camera being added can end with.
 */
object SynoError {
    enum class Dscam(val code: Int) {
        /** The camera's connection-test status could not be read. */
        DSCAM_780(780)
    }
}
