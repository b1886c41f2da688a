package com.zalvono.dscam.vos.svswebapi.license

import com.zalvono.svslib.core.vos.BasicVo

/**
 * License BatCheckQuota: the licences free and needed for the cameras to add, and per server the
 * camera limit and the number of cameras before and after adding.
 */
class SVSLicenseQuotasVo(val data: QuotasVo? = null) : BasicVo() {
    class QuotasVo(
        val licenseAvailable: Int = 0,
        val licenseNeeded: Int = 0,
        val serversList: List<ServerQuotaVo> = emptyList()
    )

    class ServerQuotaVo(
        val dsId: Int = 0,
        val platformMax: Int = 0,
        val beforeAdding: Int = 0,
        val afterAdding: Int = 0
    )
}
