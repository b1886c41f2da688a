package com.zalvono.sylibx.webapi.extension

/** The value, or an IllegalStateException when it is null. */
fun <T : Any> T?.require(): T = this ?: throw IllegalStateException("Required value was null")
