/*
 * Converts a time-lapse filter into the fromTime, toTime, lapseId and locked request pairs, which
 * are built once at construction and returned by getPairs.
 */
package com.zalvono.dscam.webapi.param.timelapse

import com.zalvono.dscam.timeLapse.TimeLapseFilterModel
import com.zalvono.dscam.webapi.manager.ApiParam
import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

class TimeLapseCountByCategoryParam(filterModel: TimeLapseFilterModel) : ApiParam() {
    companion object {
        private const val FROM_TIME = "fromTime"
        private const val TO_TIME = "toTime"
        private const val LAPSE_ID = "lapseId"
        private const val LOCKED = "locked"
    }

    /**
     * Integer division by 1000 drops the remainder, so 12345 becomes 12; both bounds are cut the
     * same way.
     */
    private val dateFrom = filterModel.dateFrom / 1000
    private val dateTo = filterModel.dateTo / 1000
    private val lapseId = filterModel.lapseId
    /**
     * Sends the enum's position, so reordering the lock filter constants changes the value sent.
     */
    private val locked = filterModel.lockFilter.ordinal

    private val pairs = ArrayList<BasicKeyValuePair>().apply {
        add(BasicKeyValuePair(FROM_TIME, dateFrom.toString()))
        add(BasicKeyValuePair(TO_TIME, dateTo.toString()))
        add(BasicKeyValuePair(LAPSE_ID, lapseId.toString()))
        add(BasicKeyValuePair(LOCKED, locked.toString()))
    }

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs
}
