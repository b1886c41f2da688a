/*
 * Streams microphone audio to a camera as an HTTP multipart upload written over a raw socket.
 * startStopTwoWayAudioCall toggles the camera's isStartTwoWayAudio flag. On start, it runs a
 * server task that checks whether the audio channel is occupied, and if it is free it calls
 * startTwoWayAudio. startTwoWayAudio opens the connection through getAudioSocketOutputStream, then
 * loops on a worker thread, encoding recorded samples and writing them to the socket. The flag is
 * the loop's stop signal, and the socket field lets closeTwoWayAudio close the connection from
 * another thread.
 */
package com.zalvono.dscam.camera

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.net.WebAPI
import com.zalvono.dscam.tasks.camera.SrvTwoWayAudioTask
import com.zalvono.dscam.utils.G711UCodec
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSApiParamWithoutDoubleQuoted
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity
import java.io.IOException
import java.io.OutputStream
import java.net.Socket
import javax.net.ssl.HandshakeCompletedEvent
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket

object LegacyTwoWayAudioController : BaseTwoWayAudioController() {
    /**
     * Set by getAudioSocketOutputStream to the latest connection; each new connection replaces it,
     * and closeTwoWayAudio closes whichever one it holds.
     */
    private var socket: Socket? = null

    /**
     * A null camera returns without invoking the callback. On stop the callback runs at once. On
     * start it runs only after the server task completes, and not if the task reports an
     * exception.
     */
    fun startStopTwoWayAudioCall(camModel: CamModel?, callback: () -> Unit) {
        camModel ?: return

        if (camModel.isStartTwoWayAudio) {
            // Stop two way audio task
            closeTwoWayAudio()
            camModel.isStartTwoWayAudio = false
            callback.invoke()
        } else {
            // Start two way audio task
            // Stop audio task first
            val runningTask = twoWayAudioTask
            // An unfinished earlier task is aborted so that only the new task's listener acts on
            // the reply.
            if (runningTask != null && !runningTask.isComplete) {
                twoWayAudioTask?.abort()
            }
            val task = SrvTwoWayAudioTask(
                camModel.camIdOnServer,
                camModel.ownerDsId
            )
            task
                .setLegacyOnCompleteListener { vo ->
                    if (vo?.data != null && !vo.data.isOccupied) {
                        try {
                            camModel.isStartTwoWayAudio = true
                            startTwoWayAudio(camModel, SynoUtils.getMainActivity(), null)
                        } catch (e: Exception) {
                            camModel.isStartTwoWayAudio = false
                            LogUtility.e(tagName, "Start two way audio Exception", e)
                            e.printStackTrace()
                        }
                    } else {
                        camModel.isStartTwoWayAudio = false
                        showOccupiedAlert(SynoUtils.getMainActivity(), vo)
                    }
                    callback.invoke()
                }
                .setLegacyOnExceptionListener { e ->
                    LogUtility.e(tagName, "FetchTwoWayAudio exception: ", e)
                }
                .execute()
            // Kept so a later start can abort this task if it is still running.
            twoWayAudioTask = task
        }
    }

    /**
     * The socket is opened inside the new thread, keeping network I/O off the caller's thread. The
     * callback runs on that worker thread once recording has begun.
     */
    override fun startTwoWayAudio(camModel: CamModel, activity: SVSBaseActivity, callback: (() -> Unit)?) {
        val (audioRecord, bufferSize) = createAudioRecorder()
        object : Thread() {
            override fun run() {
                val socketStream: OutputStream
                try {
                    socketStream =
                        getAudioSocketOutputStream(camModel)
                } catch (e: Exception) {
                    LogUtility.e(tagName, "Get audio socket ouput stream Exception", e)
                    audioRecord.release()
                    // On connection failure only the recorder is released; the flag keeps its
                    // value and the callback is not invoked.
                    return
                }
                val buffer = ShortArray(bufferSize)
                var audioReadSize: Int
                audioRecord.startRecording()
                val codec = G711UCodec()
                callback?.invoke()
                // Runs until closeTwoWayAudio clears the flag or a read or write fails.
                while (camModel.isStartTwoWayAudio) {
                    audioReadSize = audioRecord.read(buffer, 0, bufferSize)
                    // A negative count is an error code from the recorder; a count of zero passes
                    // through and writes an empty array.
                    if (audioReadSize < 0) {
                        LogUtility.e(tagName, "Record data from MIC error: $audioReadSize")
                        break
                    }
                    // Only the samples actually read are copied and encoded. The codec writes one
                    // byte per sample into dstBuf, so 320 samples read become 320 bytes written.
                    val normalBuffer = ShortArray(audioReadSize)
                    val dstBuf = ByteArray(audioReadSize)
                    System.arraycopy(
                        buffer,
                        0,
                        normalBuffer,
                        0,
                        audioReadSize
                    )
                    codec.encode(normalBuffer, audioReadSize, dstBuf, 0)
                    try {
                        // Closing the socket from closeTwoWayAudio makes a pending or later write
                        // throw, which also ends the loop.
                        socketStream.write(dstBuf)
                        LogUtility.v(tagName, "Write data to output stream")
                    } catch (e: IOException) {
                        LogUtility.e(tagName, "Record data from MIC to buffer Exception", e)
                        e.printStackTrace()
                        break
                    }
                }
                // Reached after the flag is cleared or a read or write fails. The recorder is
                // released before the stream is closed.
                audioRecord.release()
                try {
                    socketStream.close()
                } catch (e: Exception) {
                    LogUtility.e(tagName, "Close audio socket output stream Exception", e)
                }
            }
        }.start()
    }

    override fun closeTwoWayAudio() {
        super.closeTwoWayAudio()
        // Closing runs on its own thread so the caller is not blocked by socket I/O.
        Thread {
            try {
                if (socket != null) {
                    socket?.close()
                }
                LogUtility.d(tagName, "Close audio socket: $socket")
            } catch (e: Exception) {
                LogUtility.e(tagName, "Close audio socket Exception", e)
            }
        }.start()
    }

    /**
     * Throws if no server URL is known, if the connection fails, or if the TLS hostname check
     * fails. The returned stream has the request head and the opening multipart part already
     * written, so every later write becomes file content.
     */
    fun getAudioSocketOutputStream(camModel: CamModel): OutputStream {
        val webAPI = WebAPI.getInstance()
        val realURL = webAPI.realURL
            ?: throw RuntimeException("Cannot get connection url")
        var socket: Socket
        val port = realURL.port
        val host = realURL.toUrl().host
        val id = webAPI.sessionId
        val path = getPostUri(camModel)
        // Must match the boundary named in the Content-Type header so the server can find where
        // the file part starts.
        val MULTIPART_BOUNDARY = "-----------SYNOMULTIPART_BOUNDARY-----------"
        val CHANNEL = "file1"
        val content = "--$MULTIPART_BOUNDARY\r\n" +
                "Content-Disposition: form-data; name=\"" + CHANNEL + "\"; filename=\"fake.txt\"\r\n" +
                "Content-Type: application/octet-stream\r\n" +
                "\r\n"
        // The session id is sent as a cookie to authenticate the request. Content-Length is a
        // fixed large value because the body is audio produced for as long as the call lasts and
        // has no known size when the header is sent.
        val header = String.format(
            "POST %s HTTP/1.1\r\nHost: %s:%d\r\n" +
                    "Cookie: id=%s\r\n" +
                    "Content-Type: multipart/form-data; boundary=%s\r\n" +
                    "Content-Length: 4294967296\r\n" +
                    "Cache-Control: no-cache\r\n" +
                    "Connection: keep-alive\r\n" +
                    "\r\n" +
                    content, path.toString(), host, port, id, MULTIPART_BOUNDARY
        )
        if (realURL.isHttps) {
            // The default socket factory checks the certificate chain during the handshake but not
            // the host name. The name is therefore verified against the session after the
            // handshake, and the socket is closed on a mismatch.
            val sslcontext = SSLContext.getDefault()
            socket = sslcontext.socketFactory.createSocket(host, port)
            (socket as? SSLSocket)?.let { sslSocket ->
                sslSocket.addHandshakeCompletedListener { event: HandshakeCompletedEvent ->
                    LogUtility.d(
                        tagName,
                        "SSLSocket Handshake completed, event: $event"
                    )
                }
                sslSocket.startHandshake()
                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.session)) {
                    sslSocket.close()
                    throw SSLPeerUnverifiedException("Hostname $host not verified")
                }
            }
        } else {
            socket = Socket(host, port)
        }
        // Stored before any data is written so that closeTwoWayAudio can reach this connection.
        this.socket = socket
        val socketOutputStream = socket.getOutputStream()
        socketOutputStream.write(header.toByteArray())
        return socketOutputStream
    }

    /**
     * Builds the path and query only, with no scheme or host; the host goes into the Host header
     * instead. An ownerDsId of 0 selects the camera's own id, otherwise camIdOnRecServer is used.
     */
    private fun getPostUri(camModel: CamModel): Uri {
        val params: MutableList<Any?> = ArrayList()
        params.add(SVSApiParamWithoutDoubleQuoted("api", "SYNO.SurveillanceStation.AudioOut"))
        params.add(SVSApiParamWithoutDoubleQuoted("method", "SetupChannel"))
        // Add camId
        if (camModel.ownerDsId == 0) { // Normal camera
            params.add(SVSApiParam("camId", camModel.id))
        } else { // Center camera
            params.add(SVSApiParam("camId", camModel.camIdOnRecServer))
        }
        // With speaker support and a positive pairedSpeakerId, the request targets the paired
        // speaker with version 2; otherwise it uses version 1.
        if(SVSPkgVersionUtils.isSupportIpSpeakerAudioOut() &&  camModel.pairedSpeakerId > 0) {
            params.add(SVSApiParam("devId", camModel.pairedSpeakerId))
            params.add(SVSApiParam("devType", 512))
            params.add(SVSApiParam("version", 2))
        } else {
            params.add(SVSApiParam("version", 1))
        }
        val builder = Uri.Builder()
        if (camModel.ownerDsId == 0) { // For local DS
            builder.appendPath("webapi").appendPath("entry.cgi")
            params.forEach {
                // Each param is read as a name/value Pair.
                it as Pair<String, String>
                builder.appendQueryParameter(it.first, it.second)
            }
        } else { // For remote DS
            // For a remote owner the parameters are serialized as a JSON object, for example
            // {"api":…,"method":"SetupChannel","camId":…,"version":…}. This JSON is passed as the
            // webAPI value of a RedirectUpload call, and dsId names the owning server.
            val dsParams = JsonObject()
            params.forEach {
                it as Pair<String, String>
                dsParams.addProperty(it.first, it.second)
            }
            builder.appendPath("webapi").appendPath("entry.cgi")
                .appendQueryParameter("api", "SYNO.SurveillanceStation.CMS")
                .appendQueryParameter("method", "RedirectUpload")
                .appendQueryParameter("version", "1")
                .appendQueryParameter("dsId", camModel.ownerDsId.toString())
                .appendQueryParameter("isUpload", "true")
                .appendQueryParameter("webAPI", Gson().toJson(dsParams))
        }
        return builder.build()
    }
}
