/*
 * Builds the single idList pair for unlocking the selected time-lapse entries.
 */
package com.zalvono.dscam.webapi.param.timelapse

import com.zalvono.dscam.timeLapse.TimeLapseModel
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class TimeLapseUnlockParam(val selectedList: List<TimeLapseModel>) : ApiParam() {
    private val pairs = ArrayList<BasicKeyValuePair>().apply {
        // Uses the same quoted, comma-joined format as delete and lock, so ids 3 and 7 give "3,7"
        // with the quotes included.
        add(BasicKeyValuePair("idList", selectedList.joinToString(separator = ",", prefix = "\"", postfix = "\"") {
            it.id.toString()
        }))
    }

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs
}
