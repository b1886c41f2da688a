package com.zalvono.dscam.webapi.manager

import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair

/**
 * Request parameters as key-value pairs; managers cast to a concrete subclass for each behavior.
 */
abstract class ApiParam {
    abstract val pairs: ArrayList<BasicKeyValuePair>
}
