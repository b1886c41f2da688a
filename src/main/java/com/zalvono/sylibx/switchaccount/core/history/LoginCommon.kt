package com.zalvono.sylibx.switchaccount.core.history

/** Which app a stored connection belongs to. */
object LoginCommon {
    enum class SynoService(val packageName: String) {
        SURVEILLANCE("com.zalvono.DScam"),
        OTHER(""),
        // The older login's kinds: a connection to the NAS desktop port or to the surveillance portal port.
        DSM(""),
        CAM("");
    }

    @JvmStatic
    fun getSynoService(packageName: String): SynoService =
        SynoService.values().firstOrNull { it.packageName == packageName } ?: SynoService.OTHER
}
