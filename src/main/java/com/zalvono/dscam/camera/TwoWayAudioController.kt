/*
 * Streams microphone audio to a camera, or to its paired speaker, over an "AudioOut" WebSocket.
 * startStopTwoWayAudioCall toggles a call. On start it runs SrvTwoWayAudioTask, and if the server
 * reports the device free, startTwoWayAudio opens the socket. An IO coroutine then records,
 * encodes with G711UCodec and sends buffers while camModel.isStartTwoWayAudio stays true. Because
 * this is a singleton, the socket and the two flags are shared across calls. If the socket fails
 * while still opening, the call switches to LegacyTwoWayAudioController, and later calls keep
 * using it.
 */
package com.zalvono.dscam.camera

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.net.SVSWebSocket
import com.zalvono.dscam.tasks.camera.SrvTwoWayAudioTask
import com.zalvono.dscam.utils.FirebaseManager
import com.zalvono.dscam.utils.G711UCodec
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okio.ByteString.Companion.toByteString

object TwoWayAudioController : BaseTwoWayAudioController() {
    // Controller
    private val useLegacyTwoWayAudioController
        get() = fallbackToLegacy || !SVSPkgVersionUtils.isSupportAudioOutWS()

    // Audio Socket
    private var audioWebSocket: SVSWebSocket? = null

    // flag
    private var fallbackToLegacy = false // keeps using the legacy controller after a fallback
    /**
     * Set true just before the socket is built and false once it opens, so only failures during
     * opening trigger the legacy fallback.
     */
    private var isWebSocketOpening = false // fall back to legacy only while the socket is still opening

    fun startStopTwoWayAudioCall(model: CamModel?, activity: SVSBaseActivity, callback: () -> Unit) {
        // A null model returns without invoking the callback.
        val camModel = model ?: return

        if (camModel.isStartTwoWayAudio) {
            // Disconnect
            closeTwoWayAudio()
            camModel.isStartTwoWayAudio = false
            callback()
        } else {
            // Abort existed task if any
            if (twoWayAudioTask?.isComplete == false) {
                twoWayAudioTask?.abort()
            }

            // fallbackToLegacy is only ever set to true here, so after one fallback every later
            // start and close goes to the legacy controller.
            if (useLegacyTwoWayAudioController) {
                LogUtility.i(tagName, "Use legacy TwoWayAudioController")
                LegacyTwoWayAudioController.startStopTwoWayAudioCall(camModel) { callback() }
                return
            }

            // Connect
            audioWebSocket?.close()

            val task = SrvTwoWayAudioTask(camModel.camIdOnServer, camModel.ownerDsId)
            task.setLegacyOnCompleteListener { vo ->
                    if (vo?.data == null || vo.data.isOccupied) {
                        // Missing response data is handled the same way as an occupied device.
                        camModel.isStartTwoWayAudio = false
                        showOccupiedAlert(activity, vo)
                    } else {
                        try {
                            // The flag is set before starting because the recording loop in
                            // startTwoWayAudio runs only while it is true.
                            camModel.isStartTwoWayAudio = true
                            startTwoWayAudio(camModel, activity) { callback() }
                        } catch (e: Exception) {
                            camModel.isStartTwoWayAudio = false
                            LogUtility.e(tagName, "Start two way audio Exception", e)
                            e.printStackTrace()
                        }
                    }
                    // Runs on every completion path; after a fallback the failure listener may
                    // also invoke it.
                    callback()
                }.setLegacyOnExceptionListener { e ->
                    LogUtility.e(tagName, "FetchTwoWayAudio exception: ", e)
                }.execute()
            // Kept so the next start can abort it if it is still running.
            twoWayAudioTask = task
        }
    }

    override fun startTwoWayAudio(camModel: CamModel, activity: SVSBaseActivity, callback: (() -> Unit)?) {
        isWebSocketOpening = true
        val audioSocket = createWebSocket(camModel, activity, callback)
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // The buffer size counts samples, since it sizes the ShortArray read target.
            val (audioRecord, bufferSize) = createAudioRecorder()
            val audioData = ShortArray(bufferSize)
            audioRecord.startRecording()
            val g711uCodec = G711UCodec()
            audioSocket.connect()
            // Exits when stop clears the flag, on a negative read result, or on an IOException
            // from send.
            while (camModel.isStartTwoWayAudio) {
                val bufferReadResult = audioRecord.read(audioData, 0, bufferSize)
                if (bufferReadResult < 0) {
                    LogUtility.e(tagName, "Record data from MIC error: $bufferReadResult")
                    break
                }
                if (PrefUtils.isEnableAEC()) {
                    // Example: sample 12000 times 3 gives 36000, which is clamped to 32767.
                    adjustAudioVolume(audioData, 3f)
                }
                // Only the samples actually read are copied and encoded, one output byte per
                // sample; 320 samples read give 320 bytes.
                val audioDataSave = ShortArray(bufferReadResult)
                val outputData = ByteArray(bufferReadResult)
                System.arraycopy(audioData, 0, audioDataSave, 0, bufferReadResult)
                g711uCodec.encode(audioDataSave, bufferReadResult, outputData, 0)
                try {
                    audioSocket.send(outputData.toByteString())
                    LogUtility.v(tagName, "Write data to output stream")
                } catch (e: IOException) {
                    LogUtility.e(tagName, "Record data from MIC to buffer Exception", e)
                    e.printStackTrace()
                    break
                }
            }
            // Reached on every loop exit, so the recorder is released and the socket closed
            // whatever stopped the loop.
            audioRecord.release()
            try {
                audioSocket.close()
            } catch (e: Exception) {
                LogUtility.e(tagName, "Close audio socket output stream Exception", e)
            }
        }
    }

    override fun closeTwoWayAudio() {
        super.closeTwoWayAudio()

        if (useLegacyTwoWayAudioController) {
            LegacyTwoWayAudioController.closeTwoWayAudio()
            return
        }

        // Disconnect the audio socket
        try {
            audioWebSocket?.close()
            // Cleared so a later close does not close the same socket again.
            audioWebSocket = null
            LogUtility.d(tagName, "Close audio socket")
        } catch (e: Exception) {
            LogUtility.e(tagName, "Close audio socket Exception", e)
        }
    }

    /**
     * apply stores the new socket in audioWebSocket before it is returned.
     */
    private fun createWebSocket(camModel: CamModel, activity: SVSBaseActivity, callback: (() -> Unit)?): SVSWebSocket
        = SVSWebSocket.Builder(activity).setMethod("AudioOut")
        .putParams(camModel.getWSParam())
        .addOnOpenListener { _, _ ->
            isWebSocketOpening = false
            sendConnectSuccessEventToFirebase(true)
        }.addOnFailedListener { _, _, _ ->
            if (!isWebSocketOpening) {
                // A failure after the socket has opened ends without falling back.
                return@addOnFailedListener
            }
            LogUtility.e(tagName, "Fallback to legacy TwoWayAudioController")
            fallbackToLegacy = true
            try {
                LegacyTwoWayAudioController.startTwoWayAudio(camModel, activity) {
                    sendConnectSuccessEventToFirebase(false)
                }
            } catch (e: Exception) {
                LogUtility.e(tagName, "Start legacy two way audio Exception", e)
                e.printStackTrace()
            }
            // Lets the caller refresh after the legacy start is attempted, even if that start
            // threw.
            callback?.invoke()
        }.build().apply { audioWebSocket = this }

    internal fun adjustAudioVolume(audioData: ShortArray, volumeFactor: Float) {
        // A factor of 1 would leave every sample unchanged, so the loop is skipped.
        if (volumeFactor == 1.0f) return
        for (i in audioData.indices) {
            // The product is truncated toward zero and then clamped; -20000 times 3 gives -60000,
            // which becomes -32768.
            val amplifiedVolume = (audioData[i] * volumeFactor).toInt()
            val clampedVolume = amplifiedVolume.coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
            audioData[i] = clampedVolume.toShort()
        }
    }

    private fun CamModel.getWSParam(): List<Pair<String, String>> {
        val supportIpSpeakerAudioOut = SVSPkgVersionUtils.isSupportIpSpeakerAudioOut()
        // id and type
        val isSpeakerAudioOut = supportIpSpeakerAudioOut && pairedSpeakerId > 0
        val id = if (isSpeakerAudioOut) pairedSpeakerId else camIdOnServer
        // The type is 512 (1 shl 9) for the speaker and 1 for the camera.
        val deviceType = if (isSpeakerAudioOut) 1 shl 9 else 1

        return listOf(SVSApiParam("dsId", ownerDsId), SVSApiParam("id", id), SVSApiParam("type", deviceType))
    }

    private fun sendConnectSuccessEventToFirebase(isWebSocket: Boolean) {
        Bundle().apply {
            // True reports a WebSocket connection, false a legacy connection after fallback.
            putBoolean("isWebSocket", isWebSocket)
        }.also {
            FirebaseManager.sendAnalyticsLogEvent("syno_twoway_websocket", it)
        }
    }
}
