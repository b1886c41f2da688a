package com.zalvono.sylibx.syhttp3.requestBody

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/** A request body built by [SyFormEncodingBuilder]: the form it wraps, written as it is. */
class SyRequestBody(private val body: RequestBody) : RequestBody() {
    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) = body.writeTo(sink)
}
