package com.zalvono.sylibx.udcutil.core

import com.zalvono.dscam.R

/** Which app reports usage data (UDC), and the name the consent text shows for it. */
object UdcUtil {
    enum class Type(val nameResourceId: Int) {
        SURVEILLANCE(R.string.app_name)
    }

    @JvmStatic
    fun getType() = Type.SURVEILLANCE
}
