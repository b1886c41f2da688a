/*
 * Notification version of the player's list fragment. It builds the notification adapter and list
 * view, shows the notification header, and subscribes to NotificationDataManager when the base
 * class calls addDataListener. Tapping a non-header row selects and scrolls to its model, marks it
 * read, and asks the floating player to play it. Changes reported by the manager refresh the
 * adapter and the UI.
 */
package com.zalvono.dscam.reclist

import android.view.ViewGroup
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerNotificationListAdapter
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerNotificationListAdapter.NotificationViewHolder
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.NotificationDataManager
import com.zalvono.dscam.models.NotificationDataManager.NotificationDataInterface
import com.zalvono.dscam.models.NotificationModel
import com.zalvono.dscam.views.SwipeListView

class PlayerNotificationListFragment : PlayerBaseListFragment<NotificationModel, FloatingPlayerNotificationListAdapter, PlayerNotificationListView>() {

    override var type: FragmentType = FragmentType.NOTIFICATION

    /**
     * Filled on the first call to getNotificationDataListener and then reused, so add and remove
     * pass the same object to the manager.
     */
    private var notificationDataListener: NotificationDataInterface? = null

    override fun prepareHeader() {
        showNotificationHeader()
    }

    override fun createAdapter(swipeListView: SwipeListView): FloatingPlayerNotificationListAdapter {
        return FloatingPlayerNotificationListAdapter(swipeListView, createNotificationCallbackListener(), playerInfo, floatingPlayer)
    }

    override fun createListView(container: ViewGroup): PlayerNotificationListView {
        return PlayerNotificationListView(container.context)
    }


    fun showNotificationHeader() {
         playerControlPanel?.showHeader(true, R.string.notification_list)
    }


    override fun addDataListener() {
        NotificationDataManager.getInstance().addDataListener(getNotificationDataListener())
    }

    override fun removeDataListener() {
        // Removal only matches because getNotificationDataListener returns the instance cached
        // during addDataListener.
        NotificationDataManager.getInstance().removeDataListener(getNotificationDataListener())
    }


    private fun createNotificationCallbackListener() = object : SwipeListAdapter.OnItemClickListener<NotificationModel, NotificationViewHolder> {

        override fun onItemClicked(holder: NotificationViewHolder, position: Int) {
            // Clicks on header rows do nothing.
            if (!holder.isHeader()) {
                selectModelAndScroll(holder.model)

                // The read flag is set on the holder and in the manager, so the visible row and
                // the stored data agree.
                holder.isRead = true
                NotificationDataManager.getInstance().setNotificationItemRead(holder.model, true)

                floatingPlayer?.play(holder.model)
            }
        }


    }

    private fun getNotificationDataListener(): NotificationDataInterface {
        // The Elvis operator returns the cached listener; on the first call the object is built
        // and stored through also.
        return notificationDataListener ?: object : NotificationDataInterface {
            override fun onDataNumChanged() {
                // A change in count revalidates the adapter data before redrawing, while a state
                // change only redraws.
                adapter.validateData()
                adapter.notifyDataSetChanged()
                updateUI()
            }

            override fun onDataStateChanged() {
                adapter.notifyDataSetChanged()
                updateUI()
            }
        }.also {
            notificationDataListener = it
        }
    }
}
