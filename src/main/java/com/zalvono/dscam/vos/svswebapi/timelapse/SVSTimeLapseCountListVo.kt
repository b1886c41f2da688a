/*
 * Wraps a time-lapse count response, which holds a total and a recCntTmstmp timestamp that Gson
 * maps onto a renamed field.
 */
package com.zalvono.dscam.vos.svswebapi.timelapse

import com.google.gson.annotations.SerializedName
import com.zalvono.svslib.core.vos.BasicVo

class SVSTimeLapseCountListVo(val data: SVSTimeLapseCountsVo?) : BasicVo() {
    class SVSTimeLapseCountsVo(
            @SerializedName("recCntTmstmp")
            val recCountTimeStamp: Long,
            val total: Int
    )
}
