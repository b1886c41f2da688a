package com.zalvono.sylibx.webapi

import android.content.Context
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.util.SynoLoginUtil
import com.zalvono.sylibx.syhttp3.SyHttpClient
import com.zalvono.sylibx.webapi.throwable.WebApiErrorCode
import com.zalvono.sylibx.webapi.throwable.WebApiException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The WebAPI of one server: the API list of its SYNO.API.Info query, and form POSTs of
 * api/method/version to the path each API names under webapi/, with the given cookie jar.
 */
open class ConnectionManager(
    val context: Context,
    val baseUrl: HttpUrl,
    val account: String,
    val userInputAddress: String,
    cookieJar: CookieJar?
) {
    val cookieJar: CookieJar = cookieJar ?: CookieJar.NO_COOKIES

    open val httpClient: OkHttpClient by lazy { SyHttpClient(this.cookieJar).client }

    @Volatile
    var allApis: Map<String, ApiVo> = emptyMap()
        private set

    suspend fun queryAll(): Map<String, ApiVo> = withContext(Dispatchers.IO) { queryAllBlocking() }

    /** Queries the API list unless it is already known. */
    fun checkAndQueryAllBlocking() {
        if (allApis.isEmpty()) queryAllBlocking()
    }

    fun queryAllBlocking(): Map<String, ApiVo> {
        val data = post("query.cgi", mapOf("api" to API_INFO, "method" to "query", "version" to "1", "query" to "all"))
        allApis = data.entrySet().associate { (name, value) ->
            val info = value.asJsonObject
            name to ApiVo(
                path = info.get("path")?.asString ?: "entry.cgi",
                minVersion = info.get("minVersion")?.asInt ?: 1,
                maxVersion = info.get("maxVersion")?.asInt ?: 1
            )
        }
        return allApis
    }

    fun hasApi(name: String) = allApis.containsKey(name)

    fun getApi(name: String): ApiVo = allApis[name] ?: throw WebApiException(WebApiErrorCode.WEBAPI_ERR_NO_SUCH_API)

    /** Calls one method of a known API at the given version; the reply's "data" object, or WebApiException. */
    fun request(api: String, method: String, version: Int, params: Map<String, String> = emptyMap()): JsonObject =
        post(getApi(api).path, mapOf("api" to api, "method" to method, "version" to version.toString()) + params)

    suspend fun call(api: String, method: String, version: Int, params: Map<String, String> = emptyMap()): JsonObject =
        withContext(Dispatchers.IO) { request(api, method, version, params) }

    private fun post(path: String, params: Map<String, String>): JsonObject {
        val url = SynoLoginUtil.parseRealUrl(baseUrl).newBuilder().encodedPath("/webapi/$path").build()
        val body = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        httpClient.newCall(Request.Builder().url(url).post(body).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $path")
            val json = JsonParser.parseString(response.body?.string().orEmpty()).asJsonObject
            if (json.get("success")?.asBoolean != true) {
                val code = json.getAsJsonObject("error")?.get("code")?.asInt ?: WebApiErrorCode.WEBAPI_ERR_UNKNOWN.code
                throw WebApiException(WebApiErrorCode.fromCode(code))
            }
            return json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        }
    }

    companion object {
        const val API_INFO = "SYNO.API.Info"
        const val API_AUTH = "SYNO.API.Auth"
    }
}
