package com.zalvono.sylib.syhttp3.tuple

/** One request parameter, a name and its value as sent: the pair the WebAPI requests take. */
typealias BasicKeyValuePair = Pair<String, String>
