package com.zalvono.svslib.core.util

import com.google.gson.Gson

/** A WebAPI parameter whose value is sent JSON-encoded: strings in double quotes, numbers and booleans as they are. */
fun SVSApiParam(key: String, value: Any?): Pair<String, String> = Pair(key, Gson().toJson(value))

/** A WebAPI parameter whose value is sent as written. */
fun SVSApiParamWithoutDoubleQuoted(key: String, value: Any?): Pair<String, String> = Pair(key, value.toString())
