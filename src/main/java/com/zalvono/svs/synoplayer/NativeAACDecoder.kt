/*
 * Decodes AAC frames with an Android MediaCodec decoder and plays the resulting 16-bit PCM through
 * a streaming AudioTrack. initDecoder inspects the first frame to pick ADTS or raw input and the
 * output channel layout, creates the codec and then the track, and starts the output loop only
 * when both exist. Callers then push frames through decode, while a coroutine on the IO dispatcher
 * drains decoded buffers into the track. abort sets a shared flag that stops both paths, then
 * releases the codec, waits for the loop, releases the track and finally sets isAborted.
 */
package com.zalvono.svs.synoplayer

import android.media.AudioFormat
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import java.nio.ByteBuffer
import kotlin.experimental.and
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * extraData, when present, is handed to the decoder as codec-specific data; channelCount is the
 * fallback layout when the first frame does not say otherwise.
 */
class NativeAACDecoder(private val sampleRate: Int, private val channelCount: Int, private val extraData: ByteArray?) : TagName {

    private var mediaCodec: MediaCodec? = null
    private var audioTrack: AudioTrack? = null

    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT

    private var dequeueFromMediaCodec: Job? = null

    /**
     * Set only by abort and never cleared here, so after an abort decode does nothing and the
     * output loop exits for good.
     */
    private var needAbort = false

    /**
     * buffer is a sample frame used only for format detection, not decoded. Returns true only when
     * both codec and track were created; if the track fails, the codec stays started but no output
     * loop runs.
     */
    fun initDecoder(buffer: ByteArray): Boolean {

        var success = false
        val initMediaCodec = initMediaCodec(isADTSFormat(buffer))
        if (initMediaCodec) {
            val initAudioTrack = initAudioTrack(buffer)
            if (initAudioTrack) {
                startDequeueFromMediaCodec()
            }

            if (initAudioTrack) {
                success = true
            }
        }

        return success

    }

    fun decode(buffer: ByteArray) {
        if (needAbort) {
            return
        }
        mediaCodec?.also {
            try {
                // A timeout of -1 blocks until an input buffer is free, so callers are held back
                // to the decoder's pace.
                val inputBufIdx = it.dequeueInputBuffer(-1)
                if (inputBufIdx >= 0) {
                    val inputBuf = it.getInputBuffer(inputBufIdx)
                    inputBuf?.run {
                        clear()
                        put(buffer)
                    }
                    val sampleSize = buffer.size
                    // An empty frame queues end-of-stream; the output loop then sees the flag and
                    // aborts the whole decoder.
                    if (sampleSize <= 0) {
                        it.queueInputBuffer(inputBufIdx, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    } else {
                        val presentationTimeUs = getCurrentTime()
                        it.queueInputBuffer(inputBufIdx, 0, sampleSize, presentationTimeUs, 0)
                    }
                }
            } catch (ex: Exception) {
                LogUtility.e(tagName, "Decode failed", ex)
            }
        }
    }

    /**
     * Drops data pending in the codec and queued in the track, such as on a seek; failures, for
     * example on a released object, are ignored.
     */
    fun flush() {
        try {
            mediaCodec?.flush()
        } catch (ignore: Exception) {
        }
        try {
            audioTrack?.flush()
        } catch (ignore: Exception) {
        }
    }

    /**
     * The codec reference is cleared and released first, and the track is released only after
     * joining the loop, so the loop has finished writing before its track goes away. Calling this
     * from inside the loop is fine, because the teardown runs in a separate coroutine.
     */
    fun abort() {
        needAbort = true
        GlobalScope.launch(Dispatchers.IO) {
            abortMediaCodec()
            dequeueFromMediaCodec?.join()
            abortAudioTrack()
            isAborted = true
        }
    }

    /**
     * Turns true only after the background teardown completes, so it can still be false for a
     * while after abort returns.
     */
    var isAborted: Boolean = false
        private set

    private fun initMediaCodec(isADTS: Boolean = false): Boolean {
        var isSuccess = false
        try {
            // Any earlier codec is released before a new one replaces it, so calling initDecoder
            // again does not leave a running codec behind.
            abortMediaCodec()
            mediaCodec = createMediaCodec(isADTS)
            isSuccess = (mediaCodec != null)
        } catch (ex: Exception) {
            LogUtility.e(tagName, "Create MediaCodec failed.", ex)
        }
        return isSuccess
    }

    private fun initAudioTrack(buffer: ByteArray): Boolean {
        var isSucces = false
        try {
            abortAudioTrack()
            audioTrack = createAudioTrack(buffer)
            isSucces = (audioTrack != null)
        } catch (ex: Exception) {
            LogUtility.e(tagName, "Create AudioTrack failed.", ex)
        }
        return isSucces
    }

    private fun abortMediaCodec() {

        // The field is nulled before stop so the output loop, which rereads mediaCodec on every
        // pass, stops using this instance.
        mediaCodec?.also {
            try {
                mediaCodec = null
                it.stop()
                it.release()
            } catch (ignore: IllegalStateException) {
            }
        }
    }

    private fun abortAudioTrack() {
        audioTrack?.also {
            try {
                audioTrack = null
                it.stop()
                it.release()
            } catch (ignore: IllegalStateException) {
            }
        }
    }

    private fun getCurrentTime(): Long {
        return System.currentTimeMillis()
    }

    private fun startDequeueFromMediaCodec() {
        dequeueFromMediaCodec = GlobalScope.launch(Dispatchers.IO) {
            var stopMediaCodecOutput = false
            val bufferInfo = MediaCodec.BufferInfo()

            while (stopMediaCodecOutput.not() && !needAbort) {

                // Copied into a local so a concurrent abort nulling the field cannot change the
                // codec used for this pass.
                val codec = mediaCodec
                if (codec == null) {
                    continue
                }

                try {
                    // Blocks until output is ready. A fatal codec error ends the loop; other
                    // exceptions are swallowed and the loop tries again.
                    val outputBufIdx = codec.dequeueOutputBuffer(bufferInfo, -1)
                    if (outputBufIdx >= 0) {
                        val outputBuf = codec.getOutputBuffer(outputBufIdx)
                        outputBuf?.also {
                            // The end-of-stream buffer is not played; it ends the loop and
                            // triggers a full teardown.
                            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                stopMediaCodecOutput = true
                                abort()
                            } else {
                                writeAudioBuffer(bufferInfo, it)
                            }

                            // Returned in both branches so the codec can reuse it; render is false
                            // because output goes to the AudioTrack, not a surface.
                            codec.releaseOutputBuffer(outputBufIdx, false)

                        }
                    } else if (outputBufIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        LogUtility.e(tagName, "INFO_OUTPUT_FORMAT_CHANGED")
                    } else {
                        LogUtility.e(tagName, "decodeAudio fail with outputBufIdx: $outputBufIdx")
                    }
                } catch (ex: MediaCodec.CodecException) {
                    LogUtility.e(tagName, "Dequeue from MediaCodec failed", ex)
                    // Transient codec errors keep the loop running; only non-transient ones stop
                    // it.
                    if (!ex.isTransient) {
                        stopMediaCodecOutput = true
                        abort()
                    }
                } catch (ignore: Exception) {
                }

            }
            LogUtility.d(tagName, "Stop dequeue from MediaCodec")

        }
    }

    /**
     * Copies bufferInfo.size bytes from the buffer's current position. The AudioTrack write blocks
     * in stream mode, which paces the loop to playback speed.
     */
    private fun writeAudioBuffer(bufferInfo: MediaCodec.BufferInfo, outputBuffer: ByteBuffer) {
        audioTrack?.apply {
            val bytesToWrite = bufferInfo.size
            val data = ByteArray(bytesToWrite)
            outputBuffer.get(data)
            outputBuffer.clear()
            write(data, 0, bytesToWrite)

        }
    }

    private fun createMediaCodec(isADTS: Boolean): MediaCodec? {
        val mediaFormat = getMediaFormat(isADTS)
        // Asks the regular codec list for any decoder matching the format; null means none exists
        // and the method returns null.
        val mediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        val decoderName = mediaCodecList.findDecoderForFormat(mediaFormat)
        decoderName?.let {
            var mediaCodec: MediaCodec
            try {
                mediaCodec = MediaCodec.createByCodecName(it)
            } catch (ex: Exception) {
                LogUtility.e(tagName, "createMediaCodec failed", ex)
                return null
            }

            try {
                mediaCodec.configure(mediaFormat, null, null, 0)
                mediaCodec.start()
            } catch (ex: Exception) {
                LogUtility.e(tagName, "createMediaCodec start failed", ex)
                // A codec that fails to configure or start is released here so the caller never
                // receives a half-started instance.
                mediaCodec.release()
                return null
            }
            return mediaCodec
        }
        return null
    }

    private fun getMediaFormat(isADTS: Boolean): MediaFormat {
        val mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount)
        // Tells the decoder whether each input frame carries its own ADTS header or is raw AAC
        // that relies on csd-0.
        mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, if (isADTS) 1 else 0)

        extraData?.also {
            mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(it))
        }

        return mediaFormat
    }

    private fun createAudioTrack(buffer: ByteArray): AudioTrack? {
        val audioFormat = AudioFormat.Builder()
            .setChannelMask(getChannelMask(buffer, channelCount))
            .setEncoding(this.audioFormat)
            .setSampleRate(sampleRate)
            .build()

        val audioTrack: AudioTrack
        try {
            audioTrack = AudioTrack.Builder()
                .setAudioFormat(audioFormat)
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build()
        } catch (ex: Exception) {
            LogUtility.e(tagName, "createAudioTrack failed", ex)
            return null
        }

        try {
            // Playback starts immediately, so PCM is heard as soon as the output loop writes it.
            audioTrack.play()
        } catch (ex: Exception) {
            LogUtility.e(tagName, "createAudioTrack play failed", ex)
            audioTrack.release()
            return null
        }
        return audioTrack
    }

    private fun isADTSFormat(buffer: ByteArray): Boolean {
        // Checks the 12-bit ADTS sync word while masking out the protection-absent bit (0x01) and
        // the MPEG version bit (0x08). Example: 0xFF 0xF1 gives 0xF1 with 0x09 cleared = 0xF0, so
        // true; 0xFF 0xF9 is also true.
        return (buffer.size >= 2) && (buffer[0] == 0xFF.toByte()) && ((buffer[1].toInt() and 0x09.inv()).toByte() == 0xF0.toByte())
    }

    private fun isCRCFormat(buffer: ByteArray): Boolean {
        // A cleared protection-absent bit means a 2-byte CRC follows the 7-byte ADTS header, e.g.
        // second byte 0xF0.
        return isADTSFormat(buffer) && (buffer[1] and 0x01).toInt() == 0
    }

    private fun getChannelMask(buffer: ByteArray, extraDataChannelCount: Int): Int {
        return if (getChannelCount(buffer, extraDataChannelCount) == 1) {
            AudioFormat.CHANNEL_OUT_MONO
        } else {
            AudioFormat.CHANNEL_OUT_STEREO
        }
    }

    /**
     * Skips any header to reach the first raw data byte and reads its top 3 bits as the syntactic
     * element ID. Example with CRC: (56 + 16) bits shr 3 = byte 9; if that byte is 0x21, 0x21 shr
     * 5 = 1 = CPE, so a configured count of 1 becomes 2. Counts other than 1 or 2 are never
     * changed.
     */
    private fun getChannelCount(buffer: ByteArray, extraDataChannelCount: Int): Int {
        if (IgnoreAACPatchFrameSize > buffer.size) {
            return extraDataChannelCount
        }
        val elementId: Int
        var protectionSize = if (isADTSFormat(buffer)) {
            ADTSSizeBits
        } else {
            0
        }

        if (isCRCFormat(buffer)) {
            protectionSize += CRCSizeBits
        }

        protectionSize = protectionSize shr 3

        elementId = (buffer[protectionSize].toInt() and 0xFF) shr 5

        var channelCount = extraDataChannelCount
        if ((extraDataChannelCount == 2) && (elementId == SCE)) {
            channelCount = 1
        } else if ((extraDataChannelCount == 1) && (elementId == CPE)) {
            channelCount = 2
        }
        return channelCount
    }

    companion object {
        /**
         * The deepest byte read is index 9 (ADTS plus CRC), so frames shorter than 10 bytes fall
         * back to the configured count.
         */
        private const val IgnoreAACPatchFrameSize = 10
        private const val ADTSSizeBits = 7 * Byte.SIZE_BITS
        private const val CRCSizeBits = 2 * Byte.SIZE_BITS

        /**
         * AAC element IDs: single channel element (mono) and channel pair element (stereo).
         */
        private val SCE = 0
        private val CPE = 1

    }

}
