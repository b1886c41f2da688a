package com.zalvono.svslib.core.net.api

import com.zalvono.svslib.core.net.ConnectionManager

/**
 * A WebAPI known by its name; version and path come from the API table ConnectionManager holds.
 */
abstract class AbsApi {
    abstract val apiName: String

    fun getSupportVersion(version: Int): Int {
        return ConnectionManager.getSupportVersion(apiName, version)
    }

    fun getPath(): String {
        return ConnectionManager.getPath(apiName)
    }
}
