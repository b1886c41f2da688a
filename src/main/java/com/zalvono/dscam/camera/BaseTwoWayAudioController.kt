/*
 * Manages the microphone side of two-way camera audio for concrete controllers that implement
 * startTwoWayAudio. createAudioRecorder builds an 8000 Hz mono 16-bit AudioRecord, and
 * closeTwoWayAudio undoes its echo-cancel setup. When the AEC preference is on,
 * createAudioRecorder switches the system audio mode to in-communication and attaches an echo
 * canceler, and closeTwoWayAudio releases it and restores normal mode. Both read the same
 * preference, so the two calls are meant to run as a pair.
 */
package com.zalvono.dscam.camera

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler

import androidx.appcompat.app.AlertDialog

import com.zalvono.dscam.R
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.tasks.camera.SrvTwoWayAudioTask
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.dscam.vos.svswebapi.camera.SrvTwoWayAudioCheckOccupiedVo
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

abstract class BaseTwoWayAudioController : TagName {

    protected var twoWayAudioTask: SrvTwoWayAudioTask? = null
    /**
     * Set by createAudioRecorder only when AEC is enabled, and cleared in closeTwoWayAudio. A
     * second recorder created before closing replaces it without releasing the first one.
     */
    private var echoCanceler: AcousticEchoCanceler? = null
    abstract fun startTwoWayAudio(camModel: CamModel, activity: SVSBaseActivity, callback: (() -> Unit)?)
    /**
     * Releasing before nulling frees the effect tied to the recorder's audio session. The mode
     * reset depends on the preference read at close time, not at creation time.
     */
    internal open fun closeTwoWayAudio() = run {
        echoCanceler?.release()
        echoCanceler = null
        if (PrefUtils.isEnableAEC()) {
            val audioManager = SVSManager.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            try {
                audioManager.mode = AudioManager.MODE_NORMAL
            } catch (e: java.lang.Exception) {
                LogUtility.e(TwoWayAudioController.tagName, "Failed to set AudioManager mode")
            }
        }
    }

    /**
     * bufferSize is the byte count passed to the AudioRecord constructor, returned so callers can
     * size their reads to match.
     */
    data class AudioRecordResult(val audioRecord: AudioRecord, val bufferSize: Int)

    /**
     * The caller owns the returned recorder and must start, stop and release it. This method only
     * constructs it.
     */
    internal fun createAudioRecorder(): AudioRecordResult{
        val enableAEC = PrefUtils.isEnableAEC()

        if (enableAEC) {
            val audioManager =
                SVSManager.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            try {
                // In-communication mode is set before the recorder is built so the
                // VOICE_COMMUNICATION source below runs under call-style audio routing.
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
            } catch (e: java.lang.Exception) {
                LogUtility.e(TwoWayAudioController.tagName, "Failed to set AudioManager mode")
            }
        }

        /**
         * With AEC on, the VOICE_COMMUNICATION source is used and the echo canceler is added
         * below. Otherwise the raw MIC source is used.
         */
        val audioSource = if (enableAEC) { MediaRecorder.AudioSource.VOICE_COMMUNICATION } else {
            MediaRecorder.AudioSource.MIC
        }

        /**
         * 8000 Hz, mono, 16-bit PCM. The constructor below must get the same three values, or
         * this minimum size may not fit that format.
         */
        val bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)

        val recorder = AudioRecord(audioSource, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)

        if (enableAEC) {
            enableEchoCanceler(recorder)
        }

        return AudioRecordResult(recorder, bufferSize)
    }

    private fun enableEchoCanceler(audioRecord: AudioRecord) {
        // AcousticEchoCanceler.create returns null when the device lacks the effect, so the safe
        // call skips enabling and echoCanceler becomes null.
        val aec = AcousticEchoCanceler.create(audioRecord.audioSessionId)
        aec?.enabled = true
        echoCanceler = aec
    }

    protected fun showOccupiedAlert(
        activity: SVSBaseActivity,
        vo: SrvTwoWayAudioCheckOccupiedVo?
    ): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle(R.string.str_error)
            .setMessage(if (vo?.data != null) R.string.audio_output_occupied else R.string.error_unknow)
            .setPositiveButton(R.string.str_ok, null)
            .show()
    }
}
