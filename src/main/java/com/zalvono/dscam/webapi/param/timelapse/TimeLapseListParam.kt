/*
 * Turns a time-lapse filter and an offset into request pairs for one page of entries, adding a
 * snapshot flag, a fixed limit and a start position to the filter's time range, lapse id and lock
 * state.
 */
package com.zalvono.dscam.webapi.param.timelapse

import com.zalvono.dscam.timeLapse.TimeLapseFilterModel
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class TimeLapseListParam(filterModel: TimeLapseFilterModel, val offset: Int) : ApiParam() {
    companion object {
        private const val FROM_TIME = "fromTime"
        private const val TO_TIME = "toTime"
        private const val LAPSE_ID = "lapseId"
        private const val LOCKED = "locked"
        private const val SNAPSHOT = "blIncludeSnapshot"
        private const val LIMIT = "limit"
        private const val START = "start"
    }

    private val lapseId = filterModel.lapseId
    /**
     * Integer division by 1000 drops the remainder, so 12345 becomes 12.
     */
    private val dateFrom = filterModel.dateFrom / 1000
    private val dateTo = filterModel.dateTo / 1000
    private val locked = filterModel.lockFilter.ordinal

    private val pairs = ArrayList<BasicKeyValuePair>().apply {
        add(BasicKeyValuePair(FROM_TIME, dateFrom.toString()))
        add(BasicKeyValuePair(TO_TIME, dateTo.toString()))
        add(BasicKeyValuePair(LAPSE_ID, lapseId.toString()))
        add(BasicKeyValuePair(LOCKED, locked.toString()))
        add(BasicKeyValuePair(SNAPSHOT, true.toString()))
        // Page size is fixed at 100, so with offset 200 the request starts at 200 and asks for 100
        // entries.
        add(BasicKeyValuePair(LIMIT, 100.toString()))
        add(BasicKeyValuePair(START, offset.toString()))
    }

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs
}
