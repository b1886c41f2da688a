package com.zalvono.sylibx.syhttp3.requestBody

import okhttp3.FormBody

/** Builds an x-www-form-urlencoded body; fields keep the order they are added in, duplicates included. */
open class SyFormEncodingBuilder {
    private val builder = FormBody.Builder()

    fun add(name: String, value: String): SyFormEncodingBuilder = apply { builder.add(name, value) }

    fun addAll(params: List<Pair<String, String>>): SyFormEncodingBuilder = apply {
        params.forEach { builder.add(it.first, it.second) }
    }

    fun build() = SyRequestBody(builder.build())
}
