package com.zalvono.sylibx.webapi.throwable

/** A WebAPI reply with success false: its error code. */
class WebApiException(val webApiErrorCode: WebApiErrorCode) : Exception("WebAPI error ${webApiErrorCode.code}")
