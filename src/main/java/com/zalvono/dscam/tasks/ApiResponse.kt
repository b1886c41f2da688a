/*
 * Pairs a nullable API response with the exception that ended the call.
 */
package com.zalvono.dscam.tasks

data class ApiResponse<out Response>(
    val response: Response?,
    val exception: Exception?
)
