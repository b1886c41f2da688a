/*
 * Limits the from/to time picker for range download to a period between 10 seconds (10000 ms) and
 * 4 hours (14400000 ms), and reports privacy-mask caveats for the chosen cameras. In onViewCreated
 * the camera ids come from the hosting RangeExportTimePickerActivity, and their camera models are
 * looked up lazily. If any of those cameras has a privacy mask, a note listing the matching hints
 * is appended to the root preference screen.
 */
package com.zalvono.dscam.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.RangeExportTimePickerActivity
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.svslib.core.util.toBulletedList
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory
import java.util.concurrent.TimeUnit

/**
 * Time picker of Range Download
 */
class RangeExportTimePickerFragment : FromToTimePickerFragment() {

    companion object {
        const val CAM_IDS = "cam_id"
    }

    override val minTimePeriodMs: Long = TimeUnit.SECONDS.toMillis(10)
    override val maxTimePeriodMs: Long = TimeUnit.HOURS.toMillis(4)
    val selectedCamIds: ArrayList<Int> = ArrayList()
    /**
     * Built on first read from selectedCamIds, so that read has to follow initSelectCamIds;
     * onViewCreated keeps that order.
     */
    private val selectedCamModelList: ArrayList<CamModel> by lazy {
        CameraDataManager.getInstance().getCamListByIdList(selectedCamIds)
    }

    private val cameraPref: Preference by lazy {
        Preference(requireActivity()).apply {
            key = "camera_picked"
            setTitle(getString(R.string.str_camera))
        }
    }
    /**
     * An empty list when the host is not a RangeExportTimePickerActivity.
     */
    private val camIds: ArrayList<Int>
        get() = (activity as? RangeExportTimePickerActivity)?.camIds ?: arrayListOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSelectCamIds()

        initPrivacyMaskHint()
    }

    private fun initSelectCamIds(): Boolean {
        return selectedCamIds.addAll(camIds)
    }

    private fun initPrivacyMaskHint() {
        if (hasCamContainPrivacyMask.not()) {
            return
        }

        val privacyMaskExportHint = mutableListOf<Int>()
        // Both hints are added when the masked cameras include some with isSynoCam set and some
        // without it.
        if (hasSynoCamContainPrivacyMask) {
            privacyMaskExportHint.add(R.string.privacy_mask_download_hint_synocam)
        }

        if (has3PartyCamContainPrivacyMask) {
            privacyMaskExportHint.add(R.string.privacy_mask_download_hint)
        }

        // Nothing is added when there is no preference screen or it has no root_screen preference.
        preferenceScreen?.findPreference<PreferenceScreen>("root_screen")?.let { rootScreen ->
            val privacyMaskSummary = Preference(rootScreen.context).apply {
                // format: "note:" followed by the hints as a bulleted list
                summary = TextUtils.concat(
                    getString(R.string.note),
                    ":\n",
                    privacyMaskExportHint.toBulletedList(rootScreen.context)
                )
                // Shown as plain text that cannot be clicked.
                isSelectable = false
            }
            // The category, with its text hidden, is attached to the screen first and then given
            // the note as its only child.
            SVSPreferenceCategory(rootScreen.context).apply {
                setShowText(false)
                rootScreen.addPreference(this)
            }.addPreference(privacyMaskSummary)
        }
    }

    val hasCamContainPrivacyMask: Boolean
        get() = selectedCamModelList.any { it.isPrivacyMaskEnabled }

    val hasSynoCamContainPrivacyMask: Boolean
        get() = selectedCamModelList.any { it.isPrivacyMaskEnabled && it.isSynoCam }

    val has3PartyCamContainPrivacyMask: Boolean
        get() = selectedCamModelList.any { it.isPrivacyMaskEnabled && it.isSynoCam.not() }
}
