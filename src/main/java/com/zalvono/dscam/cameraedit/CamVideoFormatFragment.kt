/*
 * Builds the video format settings screen from a preference resource and links it to a view model
 * that it shares with the host activity. When the user edits a list or a switch, the change goes
 * to a view model update or save call. The view model's observers push the supported options and
 * current values back into the same preferences. Two stream cards show summary rows built from
 * StreamInfo and open the stream profile editor. A failed save shows an alert dialog.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamEditDefine.BitrateControlMode
import com.zalvono.dscam.cameraedit.CamEditDefine.StreamCondition
import com.zalvono.dscam.cameraedit.CamVideoFormatViewModel.StreamInfo
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.synocam.SynoCamCodecOptimization
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.ui.preference.SVSCardPreference
import com.zalvono.svslib.ui.preference.base.SVSListPreference
import com.zalvono.svslib.ui.preference.base.SVSSwitchPreference

class CamVideoFormatFragment : PreferenceFragmentWithLifecycleLog() {
    /**
     * activityViewModels returns the instance scoped to the host activity, so state the activity
     * loads is visible here.
     */
    private val viewModel: CamVideoFormatViewModel by activityViewModels()

    //preferences
    private val videoFormat: SVSListPreference by pref("video_format")
    private val videoSmartCodec: SVSListPreference by pref("smart_codec")
    private val audioSwitch: SVSSwitchPreference by pref("has_audio")
    private val audioDenoiseSwitch: SVSSwitchPreference by pref("has_audio_denoise")
    private val streamHighQualityCard: SVSCardPreference by pref("stream_high_quality")
    private val streamBalancedCard: SVSCardPreference by pref("stream_balanced")
    private val videoMode: SVSListPreference by pref("video_mode")

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The resource is added before initUi, bindUiChangeListener and bindObserver, which all
        // work on the preferences it declares.
        addPreferencesFromResource(R.xml.pref_video_format)
        initUi()
        bindUiChangeListener()
        bindObserver()
    }

    private fun initUi() {
        // newValue is the selected entry value string, which is mapped back to a video type;
        // returning true lets the preference keep the new value.
        videoFormat.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateVideoCodec(CamDefine.VideoType.get(newValue as String))
            true
        }

        videoSmartCodec.apply {
            // Entries show the localized labels and entryValues hold each option's value string,
            // so the listener can map the chosen value back with get.
            val smartCodecOptions = SynoCamCodecOptimization.values()
            entries = smartCodecOptions.map { getString(it.getResId()) }.toTypedArray()
            entryValues = smartCodecOptions.map { it.value }.toTypedArray()
            setOnPreferenceChangeListener { _, newValue ->
                viewModel.updateVideoSmartCodec(SynoCamCodecOptimization.get(newValue as String))
                true
            }
        }

        // Each edit button opens the profile screen with the stream condition its card represents.
        streamHighQualityCard.setOnEditButtonClickListener {
            viewModel.goto(CamStreamProfileActivity::class.java, StreamCondition.HIGH_QUALITY)
        }
        streamBalancedCard.setOnEditButtonClickListener {
            viewModel.goto(CamStreamProfileActivity::class.java, StreamCondition.BALANCED)
        }

        videoMode.setOnPreferenceChangeListener { _, newValue ->
            viewModel.saveVideoMode(newValue as String, ::showSaveError)
            true
        }
    }

    private fun bindUiChangeListener() {
        // Failures that the view model reports through onSaveFailed open the same error dialog.
        viewModel.onSaveFailed = ::showSaveError
        audioSwitch.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateEnableAudio(newValue as Boolean)
            true
        }

        audioDenoiseSwitch.setOnPreferenceChangeListener { _, newValue ->
            viewModel.updateEnableAudioDenoise(newValue as Boolean)
            true
        }
    }

    private fun bindObserver() {
        viewModel.observeSupportVideoCodec(this) {
            with(videoFormat) {
                entries = it.map { it.value }.toTypedArray()
                // Labels and values are the same array, so the list shows the codec value strings
                // unchanged.
                entryValues = entries
            }
        }

        viewModel.observeVideoCodec(this) {
            videoFormat.value = it.value
        }

        viewModel.observeSupportVideoSmartCodec(this) {
            videoSmartCodec.isVisible = it
        }

        viewModel.observeVideoSmartCodec(this) {
            videoSmartCodec.value = it.value
        }

        viewModel.observeHqStreamInfo(this) {
            streamHighQualityCard.dataPairs = it.getDataPairs()
        }

        viewModel.observeBalancedStreamInfo(this) {
            streamBalancedCard.dataPairs = it.getDataPairs()
        }

        viewModel.observeHasAudio(this) {
            audioSwitch.isChecked = it
            // Audio denoise can only be toggled while audio is on.
            audioDenoiseSwitch.isEnabled = it
        }

        viewModel.observeHasAudioDenoise(this) {
            audioDenoiseSwitch.isChecked = it
        }

        viewModel.observeVideoModeOptions(this) {
            videoMode.apply {
                entries = it.toTypedArray()
                entryValues = it.toTypedArray()
                // The video mode list becomes visible once options have been delivered.
                isVisible = true
            }
        }

        viewModel.observeVideoMode(this) {
            videoMode.value = it
        }
    }

    /**
     * Builds the label/value rows for a stream card. For example, constant mode at 30 fps gives
     * four rows: resolution, "30 FPS", the mode name and the bitrate.
     */
    private fun StreamInfo.getDataPairs(): ArrayList<Pair<String, String>> {
        val list = arrayListOf(
            (getString(R.string.resolution) to resolution),
            (getString(R.string.camera_attr_fps) to "$fps FPS"),
            (getString(R.string.bitrate_control) to getString(bitrateCtrlMode.stringResId))
        )
        when (bitrateCtrlMode) {
            BitrateControlMode.VARIABLE -> {
                // With no range for this stream number, no quality row is added.
                viewModel.getVbrRange(streamNum)?.let { range ->
                    val qualityDesc = when (quality) {
                        // With range 1..5, quality 1 gives "1" followed by the lowest label, and
                        // quality 3 gives "3 " with an empty description.
                        range.first -> getString(R.string.camera_attr_quality_lowest)
                        range.last -> getString(R.string.camera_attr_quality_highest)
                        else -> ""
                    }
                    list += (getString(R.string.camera_attr_quality) to "$quality $qualityDesc")
                }
            }
            BitrateControlMode.CONSTANT -> {
                list += (getString(R.string.bitrate) to bitrate.toString())
            }
        }
        return list
    }

    private fun showSaveError() {
        // context is null when the fragment is detached, and then no dialog is shown.
        context?.let {
            AlertDialog.Builder(it)
                .setMessage(R.string.error_operation_failed)
                .setPositiveButton(R.string.str_ok, null)
                .show()
        }
    }
}
