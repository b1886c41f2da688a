/*
 * Requests SYNO.SurveillanceStation.Preload and, for GetSession only, reads the raw response
 * itself instead of using the parent's default handling. The bytes are gathered in memory, decoded
 * as UTF-8, stripped of a JavaScript assignment wrapper and parsed with Gson into the type given
 * to the constructor. Every other method falls through to ApiRequest's call().
 */
package com.zalvono.dscam.net.svswebapi

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.zalvono.dscam.net.ApiRequest
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets

/**
 * Implements SYNO.SurveillanceStation.Preload
 */
class ApiPreload<Result>(responseVoType: Type) : ApiRequest<Result>(responseVoType) {

    override fun getApiName(): String = API_PRELOAD

    override fun call(): Result? {
        // A when with no else branch lets every unmatched method reach the superclass call below.
        when (mStrMethod) {
            METHOD_GET_SESSION -> return fetchSessionData()
        }
        return super.call()
    }

    @Throws(IOException::class, JsonSyntaxException::class)
    private fun fetchSessionData(): Result? {
        // The parent's call(false) result is used only if it is an InputStream; null or any other
        // type throws RuntimeException.
        val `in`: InputStream = super.call(false) as? InputStream
                ?: throw RuntimeException("Parse preload session failed.")

        val result = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var length: Int
        // use closes the stream even if read throws; the loop ends on -1 (end of stream) and
        // writes nothing for a zero-length read.
        `in`.use { stream ->
            do {
                length = stream.read(buffer)
                if (length > 0) {
                    result.write(buffer, 0, length)
                }
            } while (length != -1)
        }
        val json = result.toString(StandardCharsets.UTF_8.toString())
        // The response is a JavaScript assignment; strip it down to the JSON object
        val jsonSubstring = json.removePrefix("SYNO.SDS.Session = ").removeSuffix(";")

        // mResponseVoType picks the target type; malformed JSON raises JsonSyntaxException.
        return Gson().fromJson(jsonSubstring, mResponseVoType)
    }

    companion object {
        const val API_PRELOAD = "SYNO.SurveillanceStation.Preload"
        const val API_VERSION = 1

        const val METHOD_GET_SESSION = "GetSession"
    }
}
