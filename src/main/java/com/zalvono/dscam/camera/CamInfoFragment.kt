/*
 * Fills a read-only camera-info preference screen from the CamModel held in the activity-scoped
 * CamViewModel. The XML layout supplies the preferences, and onViewCreated sets their titles,
 * summaries, icon and visibility from the model. applyField writes the summaries and shows "-"
 * when its check fails. By default that check hides values for user-defined cameras. If the view
 * model has no camera, the screen keeps its XML defaults.
 */
package com.zalvono.dscam.camera

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View

import androidx.fragment.app.activityViewModels
import androidx.preference.Preference

import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamViewModel
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.models.CmsListModel
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory

class CamInfoFragment : PreferenceFragmentWithLifecycleLog() {

    private val viewModel by activityViewModels<CamViewModel>()

    /**
     * A vendor of "User" makes the default applyField check fail, so most stream and recording
     * fields show "-".
     */
    private fun isUserDefine(): Boolean = viewModel.camModel?.vendor == "User"

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_cam_info)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing below runs when camModel is null.
        viewModel.camModel?.let { cam ->
            findPreference<SVSPreferenceCategory>("video_quality_live")?.apply {
                title = getString(R.string.str_video_quality) + " - " + getString(
                    R.string.common_liveview
                )
            }

            findPreference<SVSPreferenceCategory>("video_quality_recording")?.apply {
                title = getString(R.string.str_video_quality) + " - " + getString(
                    R.string.common_recording
                )
            }

            findPreference<Preference>("cam_name")?.apply {
                // A missing icon bitmap leaves modelIcon null, which clears any icon from the XML.
                val deviceModel = SynoCamCapability.get(cam.deviceModel).getIcon(requireContext())
                val modelIcon = deviceModel?.let { BitmapDrawable(resources, it) }
                icon = modelIcon
            }?.also {
                it.title = cam.name
            }

            // SN
            findPreference<Preference>("cam_sn")?.apply {
                // For cameras that are not SynoCam, the serial preference keeps whatever
                // visibility and summary the XML gives it.
                if (cam.isSynoCam) {
                    isVisible = true
                    summary = cam.serialNumber
                }
            }

            // Model
            applyField("cam_model", cam.deviceModel, { true })

            // Host
            applyField("cam_host", cam.host, { true })

            // DS
            findPreference<Preference>("cam_nas")?.let { dsPref ->
                val isDsHost = CmsListModel.getInstance().isCmsHost
                // Only a CMS host lists the owning server. An ownerDsId of 0 means this host, and
                // any other id is resolved to a name. Without CMS, the row is removed from its
                // parent category.
                if (isDsHost) {
                    dsPref.summary =
                        if (cam.ownerDsId == 0) getString(R.string.localhost) else SynoUtils.getRecServerName(
                            cam.ownerDsId
                        )
                } else {
                    dsPref.parent?.removePreference(dsPref)
                }
            }

            // Live Stream
            applyField("cam_live_video_codec", CamDefine.VideoType.get(cam.videoType).name)
            applyField("cam_live_reso", cam.liveResolution)
            applyField("cam_live_fps", cam.liveFps.toString())

            // Recording Stream
            applyField("cam_rec_video_codec", CamDefine.VideoType.get(cam.videoType).name)
            applyField("cam_rec_reso", cam.recordResolution)
            applyField("cam_rec_fps", cam.recordFps.toString())

            // Recording Settings
            applyField("cam_rec_folder_size", cam.rotatedBySpace)
            applyField("cam_rec_retention_day", cam.rotatedByDate.toString())
            // The size appears only when rotation by space is on, otherwise "-". The unit is
            // appended to the title.
            applyField("cam_rec_rotate_size", cam.rotatedBySpace, { cam.isRotatedBySpace }).also {
                it?.apply {
                    title = getString(R.string.camera_rotate_by_space) + " (" + getString(R.string.size_gb) + ")"
                }
            }
            applyField("cam_rec_rotate_day", cam.rotatedByDate.toString(), { cam.isRotatedByDate }).also {
                it?.apply {
                    title = getString(R.string.camera_rotate_by_date) + " (" + getString(R.string.camera_rotate_days) + ")"
                }
            }

            // Wi-Fi
            findPreference<Preference>("wifi_ssid")?.apply {
                summary = cam.wifiSSID
                // An empty SSID hides the row.
                isVisible = cam.wifiSSID.isNotEmpty()
            }

        }
    }

    /**
     * Returns the preference so callers can chain title changes, or null if the key is absent.
     * Example: for a user-defined camera, "cam_live_fps" shows "-", while "cam_host" passes { true
     * } and still shows the host.
     */
    private fun applyField(prefKey: String, value: String, checkFunc:() -> Boolean = { !isUserDefine() }): Preference? {
        return findPreference<Preference>(prefKey)?.apply {
            summary = if (checkFunc()) value else "-"
        }
    }
}
