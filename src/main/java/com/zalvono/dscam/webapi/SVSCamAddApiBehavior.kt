/*
 * Names the camera-add steps, from search and activation through saving and a quota check.
 */
package com.zalvono.dscam.webapi

enum class SVSCamAddApiBehavior {
    SEARCH_START,
    SEARCH_QUERY,
    ACTIVATE_START,
    ACTIVATE_GET_INFO,
    AUTH_START,
    AUTH_GET_INFO,
    SAVE_START,
    SAVE_PROGRESS,
    ADD_DONE,
    CHECK_QUOTA
}
