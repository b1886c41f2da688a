/*
 * Shows the "more" menu for one recording in the floating player, with snapshot, download, fixed
 * aspect ratio, playback speed, lock and delete entries. Init builds the entries once, and setData
 * must then supply the recording: it decides which entries are visible or enabled from login
 * permissions, the recording's status and the player type. Each click handler logs the click, acts
 * on the stored recording or the player, and dismisses the window. Time-lapse recordings go to
 * TimeLapseController and other recordings go to RecPageController or RecordingDownloadManager.
 */
package com.zalvono.dscam.widgets

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.zalvono.dscam.R
import com.zalvono.dscam.download.RecordingDownloadManager
import com.zalvono.dscam.recording.RecPageController
import com.zalvono.dscam.timeLapse.TimeLapseController
import com.zalvono.dscam.timeLapse.TimeLapseModel
import com.zalvono.dscam.timeline.TimelineController
import com.zalvono.dscam.views.BottomMenuIconItemView
import com.zalvono.dscam.views.BottomMenuListItemView
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.RecDefine
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.model.RecModel
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPkgVersionUtils

class FloatingPlayerRecMoreWindow(private val floatingPlayer: NewFloatingPlayer?, activity: Activity) :
    BaseAnimaPopupWindow(activity), TagName {

    /**
     * The player's context must be an Activity, or this cast throws.
     */
    constructor(floatingPlayer: NewFloatingPlayer) : this(floatingPlayer, floatingPlayer.context as Activity)

    /**
     * The older floating player's form: the window over that player's fragment. The entries that
     * act on the current player do nothing without one.
     */
    constructor(fragment: Fragment) : this(null, fragment.requireActivity())

    private val snapshot: BottomMenuIconItemView
    private val download: BottomMenuIconItemView
    private val fixedAspectRatio: BottomMenuListItemView
    private val playBackSpeed: BottomMenuListItemView
    private val lock: BottomMenuListItemView
    private val delete: BottomMenuListItemView

    /**
     * Stays null until setData receives a non-null model, and the download handler dereferences it
     * with !!.
     */
    private var recModel: RecModel? = null

    init {
        snapshot = addMenuIconOption(
            R.drawable.bt_sheet_snapshot,
            R.string.str_snapshots
        ) { onSnapshotClick() }

        download = addMenuIconOption(
            R.drawable.bt_sheet_download,
            R.string.str_download
        ) { onDownloadClick() }

        fixedAspectRatio = addMenuListOption(
            R.string.fix_aspect_ratio
        ) { onFixedAspectRatioClick() }

        playBackSpeed = addMenuListOption(
            R.string.playback_speed
        ) { onPlayBackSpeedClick() }

        // Lock and delete take their text colour from the shared UI library's resources, and
        // setData later replaces the lock label to match the model.
        lock = addMenuListOption(
            null, R.string.str_lock, com.zalvono.svslib.ui.R.color.C20, false
        ) { onLockClick() }

        delete = addMenuListOption(
            null, R.string.str_delete, com.zalvono.svslib.ui.R.color.C24, false
        ) { onDeleteClick() }
    }

    /**
     * True only when the event-stream web API is unsupported and the video is MJPEG, which hides
     * the playback speed entry. It assumes recModel is already set.
     */
    private fun isMjpegPlayer(): Boolean =
        (!SVSPkgVersionUtils.isSupportEventStreamWebapi() &&
                recModel!!.videoType == CamDefine.VideoType.MJPEG)

    fun setData(recModel: RecModel?) {

        // A null model leaves the previous model and all entry states unchanged.
        if (recModel == null) return

        this.recModel = recModel

        // Status is stored as an int and compared with enum ordinals, so a LOCKED recording can't
        // be deleted and a RECORDING one can't be locked, even when the permission allows it.
        val showDelete = LoginModel.allowDeleteRec &&
                RecDefine.RecStatus.LOCKED.ordinal != this.recModel!!.status
        val showLock = LoginModel.allowLockRec &&
                RecDefine.RecStatus.RECORDING.ordinal != this.recModel!!.status
        val showDownload = LoginModel.allowDownloadRec
        val showSnapShot = LoginModel.allowRecSnapshot

        lock.isEnabled = showLock

        // The label follows isLocked rather than status, so the entry reads "unlock" for a locked
        // recording.
        lock.text =
            context.getString(if (this.recModel!!.isLocked) R.string.str_unlock else R.string.str_lock)

        delete.isEnabled = showDelete

        playBackSpeed.visibility = if (isMjpegPlayer()) View.GONE else View.VISIBLE
        snapshot.visibility = if (showSnapShot) View.VISIBLE else View.GONE
        download.visibility = if (showDownload) View.VISIBLE else View.GONE

        fixedAspectRatio.visibility = View.VISIBLE
        // Unchecked when there is no player, as in the fragment form.
        fixedAspectRatio.isChecked = floatingPlayer?.timelinePlayerManager?.isFixedAspectRatio == true
    }

    private fun onSnapshotClick() {
        LogUtility.i(tagName, "More window snapshot clicked")
        floatingPlayer?.takeSnapshot()
        dismiss()
    }

    private fun onDownloadClick() {
        LogUtility.i(tagName, "More window download clicked")

        // Dismisses first, so any download UI appears after the menu is gone.
        dismiss()

        // The download name is the text after the last slash, so "a/b/c.mp4" gives pos 3 and
        // "c.mp4". With no slash, pos is -1 and the whole name is used after the error is logged.
        val pos = recModel!!.fileName.lastIndexOf("/")
        if (pos < 0) LogUtility.e(tagName, "Can not find filename: ${recModel!!.fileName}")
        // A time-lapse model goes through the batch download as a one-item list, and the other
        // path is tagged with the recording list's navigation id.
        if (recModel is TimeLapseModel) {
            TimeLapseController.doMultiDownload(
                context,
                mutableListOf(recModel as TimeLapseModel)
            )
        } else {
            RecordingDownloadManager.handleRecordingDownload(
                context,
                R.id.nav_recording_list,
                recModel!!.fileName.substring(pos + 1),
                recModel!!
            )
        }
    }

    private fun onFixedAspectRatioClick() {
        LogUtility.i(tagName, "More window fix aspect ratio clicked")
        // The check mark flips here before the player is asked to toggle, and with no player only
        // the check mark changes.
        fixedAspectRatio.isChecked = !fixedAspectRatio.isChecked
        floatingPlayer?.performFixAspectRatioOnclick(true)
        dismiss()
    }

    private fun onPlayBackSpeedClick() {
        LogUtility.i(tagName, "More window play back speed clicked")
        // The speed window starts from the global play speed, not the player's own. Its listener
        // pushes the chosen speed to the player, while this menu closes straight away.
        PlaySpeedWindow(context as Activity, TimelineController.getGlobalPlaySpeed())
            .setOnSpeedChangeListener { speed ->
                floatingPlayer?.playSpeed = speed
            }
            .showPopupWindow()

        dismiss()
    }

    private fun onLockClick() {
        LogUtility.i(tagName, "More window lock clicked")
        // The local copy lets the type checks smart-cast, since recModel is a mutable property.
        val model: RecModel? = this.recModel
        if (model is TimeLapseModel) {
            // The requested state is the opposite of isLocked, sent as a one-item list.
            TimeLapseController.doMultiLockUnlock(!model.isLocked, mutableListOf(model))
        } else if (model != null) {
            RecPageController.getInstance().doLockUnlock(!model.isLocked, listOf(model))
        }
        dismiss()
    }

    private fun onDeleteClick() {
        LogUtility.i(tagName, "More window delete clicked")
        val model: RecModel? = this.recModel
        if (model is TimeLapseModel) {
            TimeLapseController.doMultiDelete(
                mutableListOf(model)
            )
        } else if (model != null) {
            // Other recordings are deleted through RecPageController's dialog path, and with no
            // model the click only dismisses.
            RecPageController.getInstance().doDeleteWithDialog(listOf(model))
        }
        dismiss()
    }
}
