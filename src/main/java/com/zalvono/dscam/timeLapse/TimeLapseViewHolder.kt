/*
 * Fills one time-lapse recording row in a swipeable list with the model's start time, camera name,
 * date, status, dual-recording icon and duration. Its swipe-menu download, lock and delete buttons
 * first close the swipe, then hand the controller a one-item list holding the bound model. The
 * thumbnail comes from the snapshot cached on the model, or from an asynchronous query whose
 * result is stored back on the model.
 */
package com.zalvono.dscam.timeLapse

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.zalvono.dscam.adapters.swipeable.RecBaseViewHolder
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.utils.Imp4QuerySource
import com.zalvono.dscam.utils.Imp4Utils
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.RecDefine
import com.zalvono.svslib.core.util.SVSDateUtils

class TimeLapseViewHolder(
    var controller: TimeLapseController,
    adapter: SwipeListAdapter<TimeLapseModel, TimeLapseViewHolder>,
    itemView: View
) : RecBaseViewHolder<TimeLapseModel>(adapter, itemView) {

    override fun getDownloadOnclickListener(): View.OnClickListener = View.OnClickListener {
        closeSwipe()
        controller.doMultiDownload(it.context, listOf(model))
    }

    override fun getLockUnlockOnclickListener(locked: Boolean): View.OnClickListener = View.OnClickListener {
        closeSwipe()
        // The button flips the current state, so a locked item is sent an unlock request.
        controller.doMultiLockUnlock(!locked, listOf(model))
    }

    override fun getDeleteOnclickListener(): View.OnClickListener = View.OnClickListener {
        closeSwipe()
        controller.doMultiDelete(listOf(model))
    }

    override fun isModelLocked(): Boolean = model.isLocked

    override fun onBind(position: Int) {
        super.onBind(position)

        recStartDate.text = SVSDateUtils.dateToDateFmtString(model.startDate, "HH:mm:ss")

        // Uses the camera's current name when the manager knows the camera id, and otherwise the
        // name saved on the model.
        camName.text = CameraDataManager.getInstance().getCameraById(model.cameraId)?.name ?: model.cameraName

        recDate.text = SVSDateUtils.getDateText(SynoUtils.fetchDate(model.startDate))

        // The query is tied to the lifecycle of the view's context, so that context must be a
        // LifecycleOwner for this cast to succeed.
        val fragmentActivity = itemView.context as LifecycleOwner
        // Captures the model now so the callback can tell whether this holder was rebound to
        // another item before the snapshot arrived.
        val boundModel = model
        model.snapshot?.let {
            setThumbnail(it)
        } ?: run {
            Imp4Utils.queryRecSnapshot(
                model.dsId,
                model.idOnRecServer,
                model.cameraId,
                model.startDate,
                Imp4QuerySource.TIMELAPSE,
                fragmentActivity,
            ) {
                boundModel.snapshot = it
                // The result is saved on the model in every case, but it is only drawn if this
                // recycled view still shows that same model.
                itemView.post { if (model === boundModel) setThumbnail(it) }
            }
        }
        setThumbnail(model.snapshot)
        setRecStatus(model.status)
        setDualRecIcon(model.isDualRec, model.isC2Rec)
        setRecDuration(SVSDateUtils.convertMilliSecToDurationStr(model.duration))
    }

    fun setRecording(startRecording: Boolean) {
        iconRec.visibility = if (startRecording) View.VISIBLE else View.GONE
    }

    override fun isModelRecording(): Boolean {
        // Status is stored as an integer, so it is compared with the enum's ordinal.
        return model.status == RecDefine.RecStatus.RECORDING.ordinal
    }
}
