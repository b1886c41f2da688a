package com.zalvono.sylib.syhttp3.tuple

/** One request parameter: a name and its value as sent. */
open class BasicKeyValuePair(key: String, value: String) : com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair(key, value)
