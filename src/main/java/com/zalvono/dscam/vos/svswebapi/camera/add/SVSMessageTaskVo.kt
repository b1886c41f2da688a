package com.zalvono.dscam.vos.svswebapi.camera.add

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.adapter
import com.zalvono.svslib.core.util.serializeMoshi
import java.io.IOException
import okio.Buffer
import okio.BufferedSource
import okio.ByteString

/**
 * Returns null when the bytes hold a JSON null; malformed JSON surfaces as an IOException.
 */
@Throws(IOException::class)
fun ByteString.toMessageTaskVo(): SVSMessageTaskVo? {
    val adapter = messageTaskAdapter
    return adapter.fromJson(sharingSegmentsWithoutCopy())
}

// Wraps the bytes in a buffer so they can be read as a source.
private fun ByteString.sharingSegmentsWithoutCopy(): BufferedSource = Buffer().write(this)

/**
 * Built once on first use, then shared by every call.
 */
private val messageTaskAdapter: JsonAdapter<SVSMessageTaskVo> by lazy { serializeMoshi.adapter<SVSMessageTaskVo>() }

/**
 * One frame of the server's message task channel. Frames that report a camera found on the LAN
 * carry it in synocamFound; other frames leave it null.
 */
class SVSMessageTaskVo(
    val synocamFound: SynoCamDetectVo? = null
)
