package com.zalvono.svslib.core.util

import com.google.gson.Gson

/**
 * Each item is JSON-encoded with Gson, so strings get quotes: listOf("a", 1) gives ["a", 1], and
 * an empty collection gives [].
 */
fun <E> Collection<E>.print(): String =
    StringBuilder("[").apply {
        this@print.forEachIndexed { index, item -> if (index != 0) append(", "); append(Gson().toJson(item)) }
    }.append("]").toString()
