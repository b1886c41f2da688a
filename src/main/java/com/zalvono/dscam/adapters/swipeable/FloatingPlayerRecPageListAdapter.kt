/*
 * Floating player list adapter for recording rows: it builds RecViewHolder cells and a blank
 * RecModel for headers. Each holder fills its views from the bound RecModel after the base
 * holder's bind, and it reports lock and recording state through the overrides of
 * FloatingPlayerRecViewHolder.
 */
package com.zalvono.dscam.adapters.swipeable

import android.view.View
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.svslib.core.define.RecDefine
import com.zalvono.svslib.core.model.RecModel

class FloatingPlayerRecPageListAdapter(
    swipeListView: SwipeListView,
    onItemClickListener: SwipeListAdapter.OnItemClickListener<RecModel, RecViewHolder>,
    playerInfo: View?,
    floatingPlayer: NewFloatingPlayer? = null
) : FloatingPlayerListAdapter<RecModel, FloatingPlayerRecPageListAdapter.RecViewHolder>(
    swipeListView,
    onItemClickListener,
    playerInfo,
    floatingPlayer
) {

    override fun createSwipeViewHolder(
        adapter: SwipeListAdapter<RecModel, RecViewHolder>,
        itemView: View
    ) = RecViewHolder(adapter, itemView)

    override fun createHeaderModel(headerName: String) = RecModel()

    class RecViewHolder(
        adapter: SwipeListAdapter<RecModel, RecViewHolder>,
        itemView: View
    ) : FloatingPlayerRecViewHolder<RecModel>(adapter, itemView) {
        override fun isModelLocked(): Boolean {
            return model.isLocked
        }

        override fun isModelRecording(): Boolean {
            // The status is stored as an Int, so it is compared with the ordinal of RECORDING.
            return model.status == RecDefine.RecStatus.RECORDING.ordinal
        }

        override fun onBind(position: Int) {
            super.onBind(position)
            recStartDate.text = SynoUtils.convertTimestampToDateFmtString(model.startDate, "HH:mm:ss")
            // Prefers the camera's current name from CameraDataManager and falls back to the name
            // stored on the recording when no camera with that id is returned.
            camName.text = CameraDataManager.getInstance()
                .getCameraById(model.cameraId)?.name ?: model.cameraName
            recDate.text = SynoUtils.getDateText(SynoUtils.fetchDate(model.startDate))
            setThumbnail(model.snapshot)
            setRecStatus(model.status)
            setDualRecIcon(model.isDualRec, model.isC2Rec)
            // durationSec is widened to Long before being formatted as a duration string.
            setRecDuration(SynoUtils.convertSecToDurationStr(model.durationSec.toLong()))
        }
    }
}
