/*
 * Opens an OkHttp WebSocket to a URL built from the WebAPI base host plus the configured path
 * segments and query parameters, and passes OkHttp's callbacks on to listener lists inside the
 * given coroutine scope. A Builder collects the scope, an optional LifecycleOwner, the endpoint,
 * the method, the params and the listeners. From there, connect opens the socket at once, while
 * bindWithLifecycle leaves opening to ON_RESUME. The webSocket field holds the current connection
 * and keepAliveJob holds the periodic sender. For some method values, onOpen starts that sender,
 * and onClosed or onFailure stop it only when the callback belongs to the current socket or none
 * is held.
 */
package com.zalvono.dscam.net

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSNetworkUtils
import com.zalvono.sylibx.syhttp3.SyHttpClient

import java.security.InvalidParameterException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

/**
 * The private constructor means instances come only from Builder. The listener lists are the
 * Builder's own ArrayLists, passed by reference, so later add or remove calls on the same Builder
 * change what this instance calls.
 */
class SVSWebSocket private constructor(
    private val coroutineScope: CoroutineScope,
    lifecycleOwner: LifecycleOwner?,
    private val endpointPathList: List<String>,
    private val method: String?,
    private val params: ArrayList<Pair<String, String>>,
    private val onOpenListeners: List<(WebSocket, Response) -> Unit>,
    private val onMessageListeners: List<(WebSocket, ByteString) -> Unit>,
    private val onClosedListeners: List<(WebSocket, Int, String) -> Unit>,
    private val onFailedListeners: List<(WebSocket, Throwable, Response?) -> Unit>,
    private val bindWithLifecycle: Boolean
) : TagName {

    /**
     * With the LifecycleOwner constructor, the owner's lifecycleScope runs every callback. Without
     * setEndPointList, the URL path is DEFAULT_WEB_SOCKET_URL alone.
     */
    class Builder {
        private var coroutineScope: CoroutineScope
        private var lifecycleOwner: LifecycleOwner? = null

        private var endpointPathList = listOf(DEFAULT_WEB_SOCKET_URL)

        private var method: String? = null
        private var params = ArrayList<Pair<String, String>>()
        private var onOpenListeners = ArrayList<(WebSocket, Response) -> Unit>()
        private var onMessageListeners = ArrayList<(WebSocket, ByteString) -> Unit>()
        private var onClosedListeners = ArrayList<(WebSocket, Int, String) -> Unit>()
        private var onFailedListeners = ArrayList<(WebSocket, Throwable, Response?) -> Unit>()

        private var bindWithLifecycle = false

        constructor(coroutineScope: CoroutineScope) {
            this.coroutineScope = coroutineScope
        }

        constructor(lifecycleOwner: LifecycleOwner) : this(lifecycleOwner.lifecycleScope) {
            this.lifecycleOwner = lifecycleOwner
        }

        /**
         * Replaces the whole path list rather than appending, and keeps the segments in the order
         * given.
         */
        fun setEndPointList(vararg endpointPath: String) =
            apply { this.endpointPathList = endpointPath.toList() }

        fun setMethod(method: String) = apply { this.method = method }
        /**
         * Appends rather than replaces, so a repeated key becomes a repeated query parameter.
         */
        fun putParams(param: List<Pair<String, String>>) = apply { this.params.addAll(param) }
        fun addOnOpenListener(listener: (WebSocket, Response) -> Unit) =
            apply { this.onOpenListeners.add(listener) }

        fun removeOnOpenListener(listener: (WebSocket, Response) -> Unit) =
            apply { this.onOpenListeners.remove(listener) }

        fun clearOnOpenListener() = apply { this.onOpenListeners.clear() }
        fun addOnMessageListener(listener: (WebSocket, ByteString) -> Unit) =
            apply { this.onMessageListeners.add(listener) }

        fun removeOnMessageListener(listener: (WebSocket, ByteString) -> Unit) =
            apply { this.onMessageListeners.remove(listener) }

        fun clearOnMessageListener() = apply { this.onMessageListeners.clear() }
        fun addOnClosedListener(listener: (WebSocket, Int, String) -> Unit) =
            apply { this.onClosedListeners.add(listener) }

        fun removeOnClosedListener(listener: (WebSocket, Int, String) -> Unit) =
            apply { this.onClosedListeners.remove(listener) }

        fun clearOnClosedListener() = apply { this.onClosedListeners.clear() }
        fun addOnFailedListener(listener: (WebSocket, Throwable, Response?) -> Unit) =
            apply { this.onFailedListeners.add(listener) }

        fun removeOnFailedListener(listener: (WebSocket, Throwable, Response?) -> Unit) =
            apply { this.onFailedListeners.remove(listener) }

        fun clearOnFailedListener() = apply { this.onFailedListeners.clear() }

        fun build() = SVSWebSocket(
            coroutineScope,
            lifecycleOwner,
            endpointPathList,
            method,
            params,
            onOpenListeners,
            onMessageListeners,
            onClosedListeners,
            onFailedListeners,
            bindWithLifecycle
        )

        /**
         * Builds a fresh instance on every call, so calling it twice opens two separate sockets.
         */
        fun connect() = build().connect()

        /**
         * Returns the built SVSWebSocket, not the Builder. The init block throws
         * InvalidParameterException when no LifecycleOwner was given.
         */
        fun bindWithLifecycle() = apply { this.bindWithLifecycle = true }.build()
    }

    /**
     * Only these five method names get the keep-alive loop; a null method gives false.
     */
    private val needEnableSVSKeepAlive = when (method) {
        "FaceResult", "AlertStream", "IVAResult",
        "InstantSearch", "AudioRecord" -> {
            true
        }
        else -> false
    }
    private var webSocket: WebSocket? = null
    /**
     * These getters are read again on every access, so each connection attempt uses the current
     * client and base URL.
     */
    private val syHttpClient: SyHttpClient
        get() = SVSNetworkUtils.getSyHttpClient()
    /**
     * The exception thrown here is caught in createConnection, which only logs it, so no socket is
     * opened.
     */
    private val baseUrl: HttpUrl
        get() = WebAPI.getInstance().httpUrl
            ?: throw IllegalStateException("Get connection failed")
    private val requestUrl: HttpUrl
        get() = HttpUrl.Builder().apply {
            scheme(baseUrl.scheme)
            host(baseUrl.host)
            port(baseUrl.port)
            endpointPathList.forEach { addPathSegment(it) }
            // To make the url have a "/" after path, add a empty string
            addPathSegment("")
            method?.let { addQueryParameter(METHOD, it) }
            params.forEach { addQueryParameter(it.first, it.second) }
        }.build()

    private val connectRequest: Request
        get() = Request.Builder().apply {
            url(requestUrl)
        }.build()

    /**
     * Throws when lifecycle-bound because ON_RESUME does the opening there. It returns this for
     * chaining.
     */
    fun connect(): SVSWebSocket {
        if (bindWithLifecycle) {
            throw RuntimeException("Should not directly call connect() when bind with lifecycle")
        }
        createConnection()
        return this
    }

    /**
     * Gives null when no socket is held, otherwise OkHttp's result of whether the message was
     * queued.
     */
    fun send(command: String) = webSocket?.send(command)

    fun send(bytes: ByteString) = webSocket?.send(bytes)

    /**
     * 1000 is the normal-closure code. Clearing the field lets the later onClosed check see null
     * and stop the keep-alive, and lets ON_RESUME reconnect.
     */
    fun close() {
        webSocket?.close(1000, "")
        webSocket = null
    }

    /**
     * Any exception is logged and swallowed, leaving the webSocket field unchanged.
     */
    private fun createConnection() {
        try {
            val webSocket = StethoWebSocketFactory(syHttpClient.client).newWebSocket(
                connectRequest,
                webSocketListener
            )

            LogUtility.v(tagName, "start", webSocket.request().url.toString())
            this.webSocket = webSocket
        } catch (error: Exception) {
            LogUtility.e(tagName, "Failed to create connection")
        }
    }

    /**
     * OkHttp calls these on its own threads. Each callback relaunches in coroutineScope so
     * listeners run there, and none run once that scope is cancelled.
     */
    private val webSocketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            coroutineScope.launch {
                LogUtility.v(tagName, "onOpen", response.toString())
                // The keep-alive starts before the open listeners run.
                if (needEnableSVSKeepAlive) {
                    startSVSKeepAlive(webSocket)
                }
                onOpenListeners.forEach {
                    it.invoke(webSocket, response)
                }
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            coroutineScope.launch {
                LogUtility.v(tagName, "onMessage: ${bytes.size} bytes")
                onMessageListeners.forEach {
                    it.invoke(webSocket, bytes)
                }
            }
        }

        // Text frames are only logged and never reach the message listeners.
        override fun onMessage(webSocket: WebSocket, text: String) {
            coroutineScope.launch {
                LogUtility.v(tagName, "onMessage: ${text.length} chars")
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            coroutineScope.launch {
                LogUtility.v(tagName, "onClosing", "code: $code, reason: $reason")
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            coroutineScope.launch {
                LogUtility.v(tagName, "onClosed", "code: $code, reason: $reason")
                // The identity check stops a late callback from a replaced socket from cancelling
                // the keep-alive of the newer one. A null field means close() already dropped the
                // socket.
                if (this@SVSWebSocket.webSocket.let { it == null || it === webSocket }) {
                    stopSVSKeepAlive()
                }
                onClosedListeners.forEach {
                    it.invoke(webSocket, code, reason)
                }
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            coroutineScope.launch {
                LogUtility.e(tagName, "onFailure = $t, response = $response")
                if (this@SVSWebSocket.webSocket.let { it == null || it === webSocket }) {
                    stopSVSKeepAlive()
                }
                onFailedListeners.forEach {
                    it.invoke(webSocket, t, response)
                }
            }
        }
    }

    /**
     * At most one loop is kept per instance, because startSVSKeepAlive cancels the previous one
     * first.
     */
    private var keepAliveJob: Job? = null

    /**
     * Sends "keepAlive" right away and then every 10 seconds until cancelled. It writes to the
     * socket passed in, not to the field.
     */
    internal fun startSVSKeepAlive(webSocket: WebSocket) {
        keepAliveJob?.cancel()
        keepAliveJob = coroutineScope.launch {
            LogUtility.v(tagName, "start keepAlive")
            while (isActive) {
                LogUtility.v(tagName, "keepAlive")
                webSocket.send(KeepAlive)
                delay(10 * 1000)
            }
            LogUtility.v(tagName, "stop keepAlive")
        }
    }

    internal fun stopSVSKeepAlive() {
        keepAliveJob?.cancel()
        keepAliveJob = null
    }

    companion object {
        const val DEFAULT_WEB_SOCKET_URL = "ss_webstream_task"
        private const val METHOD = "method"
        private const val KeepAlive = "keepAlive"
    }

    /**
     * This block is the last initializer, so the listener and fields are set before addObserver
     * replays events up to the owner's current state, and an already resumed owner connects at
     * once. ON_PAUSE closes any instance with an owner, bound or not. ON_RESUME reconnects only a
     * bound instance that holds no socket.
     */
    init {
        lifecycleOwner?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    if (bindWithLifecycle && webSocket == null) {
                        LogUtility.v(tagName, "resume")
                        createConnection()
                    }
                }
                Lifecycle.Event.ON_PAUSE -> close()
                else -> Unit
            }
        }) ?: run {
            if (bindWithLifecycle) {
                throw InvalidParameterException("Need LifecycleOwner to observer event.")
            }
        }
    }
}
