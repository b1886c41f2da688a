/*
 * Lists the query sources, each with a lowercase folder name and an integer event type computed
 * from the constant.
 */
package com.zalvono.dscam.utils

enum class Imp4QuerySource(val folderName: String) {
    CAMERA("camera"),
    RECORDING("recording"),
    NOTIFICATION("notification"),
    TIMELAPSE("timelapse"),
    PLAYER("player");

    // -1 when the source has no event type
    val eventType: Int
        get() = when (this) {
            // Only RECORDING and TIMELAPSE have event types; CAMERA, NOTIFICATION and PLAYER reach
            // the else branch.
            RECORDING -> 0
            TIMELAPSE -> 3
            else -> -1
        }

}
