package com.zalvono.sylib.syapi.webapi.net.exceptions

/** A login failure with its message, which may differ for a QuickConnect address. */
class WebApiLoginException @JvmOverloads constructor(
    private val resId: Int,
    private val quickConnectResId: Int = resId
) : Exception() {
    fun getResId(isUsingQC: Boolean) = if (isUsingQC) quickConnectResId else resId
}
