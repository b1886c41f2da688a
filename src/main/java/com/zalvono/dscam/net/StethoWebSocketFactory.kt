package com.zalvono.dscam.net

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Opens web sockets on the given client. Like StethoUtils in this build, it adds no debug
 * inspection: the socket is the client's own.
 */
class StethoWebSocketFactory(private val client: OkHttpClient) : WebSocket.Factory {
    override fun newWebSocket(request: Request, listener: WebSocketListener): WebSocket =
        client.newWebSocket(request, listener)
}
