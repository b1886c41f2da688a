/*
 * Defines the shared contract for notification stores and picks which store backs the app. Callers
 * get a store through getInstance, which returns the offline singleton when the server package
 * supports localized notifications and otherwise a lazily built online instance. Each store lets
 * listeners react to data, count and refresh changes. It can also hook itself into push
 * notifications, so that each received message triggers refreshList.
 */
package com.zalvono.dscam.models

import com.zalvono.dscam.models.push.PushNotificationManager
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import java.util.Date

class NotificationDataManager{

    abstract class AbsNotificationDataManager: TagName {
        companion object {
            const val NOTI_MAX_AMOUNT = 100
        }

        abstract fun getListOfDate(targetDate: Date): AbsNotificationListModel<*>?
        abstract fun getWholeList(): AbsNotificationListModel<*>?
        abstract fun getNotificationDateList(): List<Date>
        abstract fun deleteNotificationsByDate(targetDate: Date)
        abstract fun deleteAllNotifications()
        abstract fun delNotificationItemList(delItemList: List<NotificationModel>)
        abstract fun addDataListener(dataListener: NotificationDataInterface?)
        abstract fun removeDataListener(dataListener: NotificationDataInterface?)
        abstract fun updateUnViewNum()
        abstract fun clearUnViewNum()
        abstract fun resetData()
        abstract fun setUnViewUpdateActive(unViewedUpdateActive: Boolean)
        abstract fun setNotificationItemRead(notiModel: NotificationModel, isRead: Boolean)
        abstract fun checkItemExist(itemId: Int): Boolean
        abstract fun refreshList()
        abstract fun queryNotificationUnViewNum(callback: (Int) -> Unit)

        /**
         * Held as one instance so that register, unregister and the registered check all refer to
         * the same listener object; a fresh lambda on each call would never match for removal.
         */
        private val receiveMessageListener = PushNotificationManager.OnReceiveMessageListener { refreshList() }
        fun isReceiveMessageListenerRegistered() =
            PushNotificationManager.getInstance().isReceiveMessageListenerRegistered(receiveMessageListener)
        fun registerReceiveMessageListener() =
            PushNotificationManager.getInstance().addReceiveMessageListener(receiveMessageListener)
        fun unregisterReceiveMessageListener() =
            PushNotificationManager.getInstance().removeReceiveMessageListener(receiveMessageListener)
    }

    interface NotificationDataInterface{
        /**
         * Every callback has an empty default, so listeners override only the events they need.
         */
        fun onDataStateChanged() {}
        fun onDataNumChanged() {}
        fun onUnViewNumChanged(unViewNum: Int){}
        fun onRefreshComplete(success: Boolean, message: String){}
    }

    companion object {
        private val onlineNotificationDataManagerInstance by lazy {
            OnlineNotificationDataManager()
        }

        fun getInstance(): AbsNotificationDataManager {
            // Checked on each call, so the store returned follows whatever the package support
            // check reports at that moment.
            return if (SVSPkgVersionUtils.isSupportLocalizeNotification()) {
                OfflineNotificationDataManager
            } else {
                onlineNotificationDataManagerInstance
            }
        }

    }
}
