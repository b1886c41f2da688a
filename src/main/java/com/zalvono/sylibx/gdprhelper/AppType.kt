package com.zalvono.sylibx.gdprhelper

/** The app the consent dialog names, and its market. */
class AppType private constructor(val isChina: Boolean, val nameResourceId: Int) {
    companion object {
        @JvmStatic
        fun china(nameResourceId: Int) = AppType(true, nameResourceId)

        @JvmStatic
        fun global(nameResourceId: Int) = AppType(false, nameResourceId)
    }
}
