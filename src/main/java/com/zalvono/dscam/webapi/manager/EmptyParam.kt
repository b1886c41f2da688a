/*
 * An ApiParam that adds no pairs, and whose getPairs returns one list it creates empty.
 */
package com.zalvono.dscam.webapi.manager

import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

internal class EmptyParam : ApiParam() {
    private val pairs: ArrayList<BasicKeyValuePair> = arrayListOf()

    override fun getPairs(): ArrayList<BasicKeyValuePair> = pairs
}
