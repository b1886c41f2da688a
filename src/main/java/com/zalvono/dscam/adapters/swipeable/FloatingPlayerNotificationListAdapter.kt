/*
 * Floating player list adapter for NotificationModel rows. It supplies the holder that shows the
 * selected colour bar and the event time, and it builds a header model. validateData prunes
 * entries that NotificationDataManager no longer holds.
 */
package com.zalvono.dscam.adapters.swipeable

import android.view.View
import com.zalvono.dscam.models.NotificationDataManager
import com.zalvono.dscam.models.NotificationModel
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.dscam.views.SwipeListView

class FloatingPlayerNotificationListAdapter(
    swipeListView: SwipeListView,
    onItemClickListener: SwipeListAdapter.OnItemClickListener<NotificationModel, NotificationViewHolder>,
    playerInfo: View?,
    floatingPlayer: NewFloatingPlayer?
) : FloatingPlayerListAdapter<NotificationModel, FloatingPlayerNotificationListAdapter.NotificationViewHolder>(
    swipeListView,
    onItemClickListener,
    playerInfo,
    floatingPlayer
) {

    override fun createSwipeViewHolder(
        adapter: SwipeListAdapter<NotificationModel, NotificationViewHolder>,
        itemView: View
    ) = NotificationViewHolder(this, itemView)

    override fun createHeaderModel(headerName: String) = NotificationModel(true)

    class NotificationViewHolder(
        adapter: SwipeListAdapter<NotificationModel, NotificationViewHolder>,
        itemView: View
    ) : NotificationBaseViewHolder(adapter, itemView) {
        override fun onBind(position: Int) {
            super.onBind(position)
            contentBinding.playerListSelectedColorBar.visibility = View.VISIBLE
            eventTime.text = SynoUtils.getDateTextWithTime(model.eventTime)
        }
    }

    /**
     * Collects the stale rows into a separate list before removing them, so listModel is not
     * changed while filter iterates over it. Header rows are always kept, and each non-header row
     * stays only if its id still exists in the data manager.
     */
    fun validateData() {
        val dataMgr = NotificationDataManager.getInstance()
        listModel.filter {
            !dataMgr.checkItemExist(it.id) && !it.isHeader
        }.let {
            listModel.removeAll(it)
        }
    }
}
