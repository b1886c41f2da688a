package com.zalvono.svslib.core.util

import com.squareup.moshi.JsonDataException
import com.zalvono.svslib.core.define.TagName
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * A new Moshi is built on every call. The reflection factory is added last, so adapters registered
 * before it are tried first.
 */
fun getSerializeMoshi(): Moshi {
    return Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()
}

inline fun <reified T> T.toJson(): String {
    return getSerializeMoshi().adapter<T>().toJson(this)
}

/**
 * Only JsonDataException is caught. On a type mismatch, or a null where T is not nullable, it logs
 * the whole source text and returns null. Other parse errors propagate to the caller.
 */
inline fun <reified T> String.fromJson(): T? {
    return try {
        getSerializeMoshi().adapter<T>().fromJson(this)
    } catch (e: JsonDataException) {
        LogUtility.e(SVSSerializeUtils.tagName, "Json parse error: ${e.message}, source: $this")
        null
    }
}

/** The shared Moshi for (de)serializing WebAPI parameters and replies. */
@get:JvmName("sharedSerializeMoshi")
val serializeMoshi: Moshi by lazy { getSerializeMoshi() }

object SVSSerializeUtils : TagName
