package com.zalvono.svslib.core.net

import android.content.Context
import com.google.gson.Gson
import com.zalvono.svslib.core.util.SVSNetworkUtils
import com.zalvono.svslib.core.vos.QueryVo
import com.zalvono.sylib.syapi.webapi.vos.ApiVo
import com.zalvono.sylibx.login.model.LoginData
import com.zalvono.sylibx.login.util.SynoLoginUtil
import java.io.IOException
import okhttp3.FormBody
import okhttp3.Request

/**
 * The API list of the server a login points at: SYNO.API.Info query at webapi/query.cgi, asked
 * once and kept.
 */
class SVSConnectionManager(private val context: Context, val loginData: LoginData) {
    private var apis: Map<String, ApiVo> = emptyMap()

    /** Asks the server for its API list unless it is known; blocks the calling thread. */
    @Synchronized
    fun checkAndQueryAllBlocking() {
        if (apis.isEmpty()) apis = queryAll()
    }

    /** The API of that name; throws when the server lacks it. */
    fun getApi(name: String): ApiVo = apis[name] ?: throw IllegalArgumentException("No such API: $name")

    private fun queryAll(): Map<String, ApiVo> {
        val baseUrl = loginData.baseUrl ?: throw IOException("Login data has no base URL")
        val url = SynoLoginUtil.parseRealUrl(baseUrl).newBuilder().encodedPath("/webapi/$QUERY_PATH").build()
        val body = FormBody.Builder()
            .add("api", API_INFO)
            .add("method", "query")
            .add("version", "1")
            .add("query", "all")
            .build()
        val request = Request.Builder().url(url).post(body).build()
        // A plain client: the API list needs no session, and the shared client's auth interceptor
        // itself builds a connection manager.
        SVSNetworkUtils.getOkHttpClient().newCall(request).execute().use { response ->
            val vo = Gson().fromJson(response.body?.charStream(), QueryVo::class.java)
                ?: throw IOException("Empty API list reply")
            if (!vo.isSuccess) throw IOException("API list query failed, error " + vo.error?.code)
            return vo.data
        }
    }

    companion object {
        const val API_INFO = "SYNO.API.Info"
        private const val QUERY_PATH = "query.cgi"
    }
}
