/*
 * Lists the general server operations that GeneralApiManager turns into tasks.
 */
package com.zalvono.dscam.webapi

enum class SVSGeneralApiBehavior {
    ADDONS_GET_APPS_STATUS,
    GET_SVS_INFO,
    GET_SESSION,
    SET_LOGIN_INFO,
    GET_LOGIN_INFO
}
