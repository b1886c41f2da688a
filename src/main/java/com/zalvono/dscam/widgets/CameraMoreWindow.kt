/*
 * Builds a popup menu of actions for one camera, choosing the entries from the camera's status
 * flags and the login permissions in LoginModel. The init block runs the append helpers. Each
 * helper adds either nothing or one entry. An entry's tap handler either calls one of the three
 * listener properties or opens an editing screen through gotoActivity, and then dismisses the
 * window. Listeners are read at tap time, so they can be set after construction.
 */
package com.zalvono.dscam.widgets

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.zalvono.dscam.R
import com.zalvono.dscam.cameraedit.CamActivateActivity
import com.zalvono.dscam.cameraedit.CamAdjustActivity
import com.zalvono.dscam.cameraedit.CamAuthActivity
import com.zalvono.dscam.cameraedit.CamDetectSettingsActivity
import com.zalvono.dscam.cameraedit.CamDeviceManagementActivity
import com.zalvono.dscam.cameraedit.CamEditConnectionActivity
import com.zalvono.dscam.cameraedit.CamRecordingFileActivity
import com.zalvono.dscam.cameraedit.CamVideoFormatActivity
import com.zalvono.dscam.databinding.ItemCameraListBinding
import com.zalvono.dscam.fragments.CameraFragment
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.CamDefine.CamStatus
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.util.str

/**
 * The fragment supplies the activity for the popup and the inflater, and it receives the activity
 * results, so it must be attached when this is constructed.
 */
class CameraMoreWindow(private val fragment: Fragment, val camModel: CamModel) : BaseAnimaPopupWindow(fragment.requireActivity()), TagName {

    /**
     * If a listener is left null, its entry still dismisses the window but does nothing else.
     */
    var onOpenCamInfoListener : (() -> Unit)? = null
    var onCamDeleteListener : (() -> Unit)? = null
    var onCamEnableChangedListener : ((Boolean) -> Unit)? = null

    /**
     * Passes the camera id as the camId extra with the EDIT request ordinal, so every edit screen
     * reports back to the fragment under one request code.
     */
    private fun gotoActivity(activityClass: Class<out Activity>) {
        val intent = Intent(context, activityClass)
                .putExtra("camId", camModel.id)
        SynoUtils.startActivityForResultWithFlag(tagName, fragment, intent, CameraFragment.Request.EDIT.ordinal)
    }

    private fun appendSnapshotOption() {
        // The snapshot header appears only when the legacy status is NORMAL.
        if (camModel.status == CamDefine.LegacyCamStatus.NORMAL) {
            val b = ItemCameraListBinding.inflate(fragment.requireActivity().layoutInflater)
            val status = camModel.scheduleString
            SynoUtils.updateCameraImage(b.cameraSnapshot, camModel)

            // show rec mark, motion and disconnected warning icon
            val isRecording = camModel.isRecording()
            b.imgRec.visibility = if (isRecording) View.VISIBLE else View.GONE
            b.motionRemind.visibility = View.GONE
            b.recEvent.visibility = View.GONE
            // abnormal disconnected log
            b.abnormalEvent.visibility = View.GONE
            // camera warning icon
            b.abnormalWarning.visibility = View.GONE

            // assign different string by rec status
            val sRecFormat =
                    when {
                        // Classifies scheduleString by its characters. All '0', or an empty
                        // string, means no schedule. A mix such as "0011" has both a non-'0' and a
                        // non-'1' character, so it counts as scheduled. Only a non-empty string of
                        // '1' characters, such as "111", falls through to continuous.
                        status.all { it == '0' }         -> R.string.camera_no_recording_schedule
                        status.any { it != '0' }
                                && status.any { it != '1' } -> R.string.camera_scheduled_recording
                        else                             -> R.string.camera_continuous_recording
                    }
            b.cameraRecSchedule.text = str(sRecFormat, fragment.requireContext())

            // show text
            b.cameraName.text = camModel.name
            b.cameraHost.text = camModel.host

            addMenuCustomOption(b.root)
        }
    }

    private fun appendBasicInfoOption() = addMenuListOption(R.string.str_camera_info) {
        onOpenCamInfoListener?.invoke()
        dismiss()
    }

    private fun appendNormalStateOptions() {
        // Requires a SynoCam whose camStatus is NORMAL and a login allowed to edit; each of the
        // five entries opens a screen for this camera.
        if (camModel.isSynoCam && (camModel.camStatus == CamStatus.NORMAL) && LoginModel.allowCameraEdit) {
            addMenuListOption(R.string.str_video_format) { gotoActivity(CamVideoFormatActivity::class.java); dismiss() }
            addMenuListOption(R.string.screen_adjustment) { gotoActivity(CamAdjustActivity::class.java); dismiss() }
            addMenuListOption(R.string.recording_setting) { gotoActivity(CamRecordingFileActivity::class.java); dismiss() }
            addMenuListOption(R.string.detection_setting) { gotoActivity(CamDetectSettingsActivity::class.java); dismiss() }
            addMenuListOption(textRes = R.string.device_management, redDot = true) { gotoActivity(CamDeviceManagementActivity::class.java); dismiss() }
        }
    }

    private fun appendActivateOption() = addMenuListOption(textRes = R.string.activate_all_cameras, redDot = true) {
        gotoActivity(CamActivateActivity::class.java)
        dismiss()
    }

    private fun appendDeleteOption() {
        // Delete is offered regardless of status, but only for a SynoCam, with add/delete
        // permission, and when no deletion is already under way.
        if (camModel.isSynoCam && LoginModel.allowCameraAddDelete && !camModel.isDeleting()) {
            addMenuListOption(textRes = com.zalvono.string.R.string.delete, textColorRes = com.zalvono.svslib.ui.R.color.C24) {
                onCamDeleteListener?.invoke()
                dismiss()
            }
        }
    }

    private fun appendAuthorizeOption() {
        if (camModel.isSynoCam && camModel.camStatus == CamStatus.UNAUTHORIZED && LoginModel.allowCameraEdit) {
            addMenuListOption(textRes = R.string.authenticate, redDot = true) { gotoActivity(CamAuthActivity::class.java); dismiss() }
        }
    }

    private fun appendEnableDisableOption() {
        if (SynoUtils.isCameraEditable(camModel)) {
            // The legacy status sets both the label and the listener argument: a DISABLED camera
            // shows enable and passes true, and any other status shows disable and passes false.
            val actionStringRes = if (camModel.status == CamDefine.LegacyCamStatus.DISABLED) R.string.str_enable else R.string.str_disable
            addMenuListOption(actionStringRes) {
                onCamEnableChangedListener?.invoke(camModel.status == CamDefine.LegacyCamStatus.DISABLED)
                dismiss()
            }
        }
    }

    private fun appendEditConnectionOption() {
        // Limited to disconnected states, excluding UNAUTHORIZED and INACTIVATED, which are
        // handled by the authenticate and activate entries.
        if (camModel.isSynoCam && camModel.camStatus.isDisconnected && (camModel.camStatus != CamStatus.UNAUTHORIZED) && (camModel.camStatus != CamStatus.INACTIVATED) && LoginModel.allowCameraEdit) {
            addMenuListOption(textRes = R.string.edit_connection, redDot = true) { gotoActivity(CamEditConnectionActivity::class.java); dismiss() }
        }
    }

    /**
     * An inactivated SynoCam gets only the activate entry, and only with edit permission, in place
     * of the normal, connection, authorization and enable entries. The snapshot, info and delete
     * entries are considered for every camera.
     */
    init {
        appendSnapshotOption()
        appendBasicInfoOption()
        if (camModel.isSynoCam && (camModel.camStatus == CamStatus.INACTIVATED)) {
            if (LoginModel.allowCameraEdit) {
                appendActivateOption()
            }
        } else {
            appendNormalStateOptions()
            appendEditConnectionOption()
            appendAuthorizeOption()
            appendEnableDisableOption()
        }
        appendDeleteOption()
    }
}
