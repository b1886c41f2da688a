package com.zalvono.sylib.syhttp.tuple

/** One request parameter: a name and its value as sent. */
open class BasicKeyValuePair(val key: String, val value: String) {
    val first: String get() = key
    val second: String get() = value
    override fun toString() = "$key=$value"
}
