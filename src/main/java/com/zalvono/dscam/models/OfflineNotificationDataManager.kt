/*
 * Keeps an in-memory cache of notifications loaded from a Room database for the last-saved login,
 * and reports changes to registered listeners. refreshList reads every row for the current serial
 * and account into notiList on an IO coroutine, marks the data ready and then notifies listeners
 * on the main thread. Deletes, read-state changes and unviewed counts go to the database first and
 * then update the cache. Filtering, date grouping and lookups read only notiList, so they return
 * nothing until a refresh has filled it. Serial and account are re-read from preferences on every
 * access, so each query follows whichever login was saved last.
 */
package com.zalvono.dscam.models

import androidx.room.Room
import com.zalvono.dscam.models.NotificationDataManager.NotificationDataInterface
import com.zalvono.dscam.notificationstorage.NotificationDatabase
import com.zalvono.dscam.notificationstorage.NotificationProfile
import com.zalvono.dscam.sns.SNSNotification
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPrefUtils
import java.util.ArrayList
import java.util.Date
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Data access management for offline DB storage
 */
object OfflineNotificationDataManager : NotificationDataManager.AbsNotificationDataManager() {

    /**
     * Built lazily on first use, so SVSManager.context must already be set before the first DAO
     * call.
     */
    private val database by lazy {
        Room.databaseBuilder(
            SVSManager.context,
            NotificationDatabase::class.java,
            NotificationDatabase.DATABASE_NAME
        ).build()
    }

    internal val dao by lazy {
        database.notificationDao()
    }

    /**
     * Holds each listener at most once; every callback to these listeners is posted to
     * Dispatchers.Main.
     */
    private val listeners by lazy { arrayListOf<NotificationDataInterface>() }
    // Target data set that currently refresh
    private val notiList = CopyOnWriteArrayList<NotificationModel>()

    // return serial number to current login information
    private val serial: String get() = SVSPrefUtils.getLastLoginSerial()

    // return account to current login information
    private val account: String get() = SVSPrefUtils.getLastLoginAccount()

    /**
     * Only a change from false to true fires the ready listeners, on the main thread. Setting true
     * twice in a row fires once, so resetData must clear the flag before a later refresh can fire
     * again.
     */
    private var isDataReady = false
        set(value) {
            if (field != value) {
                field = value
                if (value) {
                    GlobalScope.launch(Dispatchers.Main) {
                        dataReadyListeners.forEach { it() }
                    }
                }
            }
        }

    private val dataReadyListeners = CopyOnWriteArrayList<() -> Unit>()

    fun addDataReadyListener(listener: () -> Unit) {
        // Lambdas compare by reference, so the same instance must be passed to skip a duplicate or
        // to remove it later.
        if (!dataReadyListeners.contains(listener)) {
            dataReadyListeners.add(listener)
        }
    }
    fun removeDataReadyListener(listener: () -> Unit) = dataReadyListeners.remove(listener)

    override fun resetData() {
        isDataReady = false
    }

    override fun addDataListener(dataListener: NotificationDataInterface?) {
        if (dataListener != null) {
            if (!listeners.contains(dataListener)) {
                listeners.add(dataListener)
            }
        }
    }

    override fun removeDataListener(dataListener: NotificationDataInterface?) {
        listeners.remove(dataListener)
    }

    override fun clearUnViewNum() {
        // Marks every row of the current login as viewed, then re-reads the count. If either
        // database call throws, the count reported stays 0 and the cached items are still marked
        // viewed.
        GlobalScope.launch(Dispatchers.IO) {
            var unViewNum = 0
            try {
                dao.setAllViewed(serial, account)
                unViewNum = dao.getUnViewedCount(serial, account)
            } catch (ignore: Exception) { }
            withContext(Dispatchers.Main) {
                notiList.forEach { it.setViewed(true) }
                listeners.forEach { it.onUnViewNumChanged(unViewNum) }
            }
        }
    }

    /** Whether need auto set as viewed when insert new notifications **/
    private var unViewedUpdatingActivated = true

    /**
     * Set unViewed Update status
     * **/
    override fun setUnViewUpdateActive(unViewedUpdateActive: Boolean) {
        // When false, notifications stored by insert are saved already viewed, because the profile
        // receives the negated flag.
        this.unViewedUpdatingActivated = unViewedUpdateActive
    } // End of setUnViewUpdateActive

    /**
     * query the number of unviewed notifications and pass it to the callback on the main thread
     */
    override fun queryNotificationUnViewNum(callback: (Int) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val unViewCount = dao.getUnViewedCount(serial, account)
            withContext(Dispatchers.Main) {
                callback(unViewCount)
            }
        }
    }

    override fun refreshList() {
        // With push unavailable, listeners still get onDataNumChanged, but the cache is left
        // unchanged and no refresh-complete callback is sent.
        if (!SrvNotificationDataManager.getInstance().isSVSPushAvailable()) {
            GlobalScope.launch(Dispatchers.Main) {
                listeners.forEach { l -> l.onDataNumChanged() }
            }
            LogUtility.v(tagName, "SVS Push not available, cancel refresh list")
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // reset section IDs before rebuilding the list
                NotificationModel.resetSectionId()

                // Get data from database and store it to the notiList
                notiList.clear()

                // notiList was cleared just above, so if this query throws, the failure is
                // reported while the cache is empty.
                val notiModels = dao.getAll(serial, account)
                    .map { NotificationModel(it) }
                notiList.addAll(notiModels)

                // Set from the IO thread; the setter still runs the ready listeners on Main.
                isDataReady = true

                withContext(Dispatchers.Main) {
                    listeners.forEach { l -> l.onRefreshComplete(true, "") }
                }
            } catch (ex: Exception) {
                LogUtility.e(tagName, "Database get latest failed", ex)
                withContext(Dispatchers.Main) {
                    listeners.forEach { l -> l.onRefreshComplete(false, "Database get latest failed with msg: ${ex.message}") }
                }
            } finally {
                // Runs after both the success and the failure callbacks, so listeners always
                // recount.
                withContext(Dispatchers.Main) {
                    listeners.forEach { l -> l.onDataNumChanged() }
                }
            }
        }
    } // End of refreshList

    override fun updateUnViewNum() {
        GlobalScope.launch(Dispatchers.IO) {
            val unViewNum = dao.getUnViewedCount(serial, account)
            withContext(Dispatchers.Main) {
                listeners.forEach { it.onUnViewNumChanged(unViewNum) }
            }
        }
    }

    override fun deleteAllNotifications() {
        // Passes the live cache; delNotificationItemList copies it before launching, so items
        // added afterwards are not deleted.
        delNotificationItemList(notiList)
    }

    override fun deleteNotificationsByDate(targetDate: Date) {
        // Built from the filtered list, so only items on that date that match the current unread
        // and keyword filters are deleted.
        val wholeDateList = getListOfDate(targetDate)
        delNotificationItemList(wholeDateList)
    }

    override fun checkItemExist(itemId: Int) : Boolean {
        // Scans only the cache; an item stored in the database but not yet loaded by a refresh
        // returns false.
        notiList.forEach { notiModel -> if (notiModel.itemId == itemId) return true }
        return false
    }

    override fun getNotificationDateList(): MutableList<Date> {
        var mutableList = mutableListOf<Date>()
        val filteredList = getFilteredList()

        // collect the date of each notification
        for(notiModel in filteredList) {
            mutableList.add(SynoUtils.fetchDate(notiModel.eventTime))
        }

        // remove duplicated items
        var set: MutableSet<Long> = HashSet()
        val listWithoutDuplicates: MutableList<Date> = ArrayList()
        for (date in mutableList) {
            // Deduplicates by millisecond value, keeping first-seen order. Two notifications give
            // one entry only when fetchDate returns equal times for them.
            if (set.add(date.time)) {
                listWithoutDuplicates.add(date)
            }
        }
        mutableList = listWithoutDuplicates

        return mutableList
    }

    override fun getListOfDate(targetDate: Date): NotificationOfflineListModel {
        // filter items with date
        val filteredList = getFilteredList()
        val mutableList = mutableListOf<NotificationModel>()
        for(item in filteredList) {
            // Date equality compares millisecond times, so targetDate must match fetchDate's
            // result exactly, such as a value taken from getNotificationDateList.
            if(SynoUtils.fetchDate(item.eventTime) == targetDate) {
                mutableList.add(item)
            }
        }
        return NotificationOfflineListModel(mutableList)
    }

    override fun delNotificationItemList(delItemList: List<NotificationModel>) {
        // Snapshot taken on the caller's thread, so later changes to the passed list, including
        // notiList itself, do not change which items are deleted.
        val cloneList = CopyOnWriteArrayList(delItemList)
        GlobalScope.launch(Dispatchers.IO) {
            try {
                dao.deleteByIdsWithLog( cloneList.map { it.itemId }.toIntArray() )
            } catch (ignore: Exception) {
            }
            withContext(Dispatchers.Main) {
                // Runs whether or not the database delete succeeded.
                notiList.removeAll(cloneList)
                listeners.forEach { l -> l.onDataNumChanged() }
            }
        }
    } // End of delNotificationItemList

    override fun setNotificationItemRead(notiModel: NotificationModel, isRead: Boolean) {
        // Does nothing when the state already matches, so listeners get no callback.
        if(notiModel.isRead != isRead) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    dao.setIsReadByIdWithLog(notiModel.itemId, isRead)
                } catch (e: Exception) { }
                withContext(Dispatchers.Main) {
                    notiList.forEach {
                        // Matches by itemId, so every cached entry with that id is updated, not
                        // only the passed instance.
                        if (it.itemId == notiModel.itemId) {
                            it.isRead = isRead
                        }
                    }

                    listeners.forEach { l ->
                        l.onDataStateChanged()
                    }
                }
            }
        }
    } // End of setNotificationItemRead

    override fun getWholeList(): NotificationOfflineListModel {
        // Keeps the first entry for each itemId; for example, ids [3, 5, 3] give [3, 5].
        val uniqueSet = mutableSetOf<Int>()
        return NotificationOfflineListModel(
            notiList.filter { uniqueSet.add(it.itemId) }
        )
    } // End of getWholeList

    /**
     * Should call this when account/serial info of the last login is available
     * @param noti extracted SNSNotification info
     * @param callback invoked only when database execute successfully
     */
    fun insert(noti: SNSNotification, callback: ((Long) -> Unit)? = null) : Job {
        // Returns the Job so a caller can wait for the insert. Serial and account are read when
        // the coroutine runs, so they must be saved by then. The cache is not changed here; new
        // rows appear only after the next refresh.
        return GlobalScope.launch(Dispatchers.IO) {
            val profile = NotificationProfile(
                serial,
                account,
                noti,
                !unViewedUpdatingActivated
            )

            val newId = dao.insertWithLog(profile)

            // Runs after each insert, for the same serial and account as the new row.
            dao.rotateWithLog(serial, account)

            // Launches its own coroutine, so the count update and the callback below are not
            // ordered relative to each other.
            updateUnViewNum() // Update UI at the end

            withContext(Dispatchers.Main) {
                // Reached only if both DAO calls return; if either throws, the coroutine ends
                // first and the callback never runs.
                callback?.invoke(newId)
            }
        }
    }

    // filter by unread state and keyword, dropping duplicated item IDs
    private fun getFilteredList() : List<NotificationModel> {
        val mutableCategoryList = arrayListOf<NotificationModel>()

        for (notiModel in notiList) {
            // Filter values are read from the shared NotificationFilterModel on each iteration, so
            // a filter change during the loop affects later items.
            if(checkModelUnread(notiModel, NotificationFilterModel.getInstance().filterUnread) &&
                    checkModelKeyword(notiModel, NotificationFilterModel.getInstance().keyWord)){
                mutableCategoryList.add(notiModel)
            }
        }

        return mutableCategoryList
                .distinctBy { model -> model.itemId }
    }

    private fun checkModelUnread(notiModel: NotificationModel, filterUnread : Int) : Boolean {
        // Any value other than the YES and NO constants lets every item pass.
        if (filterUnread == NotificationFilterModel.FILTER_UNREAD_YES) {
            return !notiModel.isRead
        }
        else if(filterUnread == NotificationFilterModel.FILTER_UNREAD_NO) {
            return notiModel.isRead
        }
        return true
    } // End of checkModelUnread

    private fun checkModelKeyword(notiModel: NotificationModel, keyword: String) : Boolean {
        // Items without a message or an event time are left out of every filtered view, whatever
        // the keyword.
        if (notiModel.messageText == null || notiModel.eventTime == null) {
            LogUtility.e(tagName, "Notification's message or eventTime was null.")
            return false
        }

        // Case-insensitive substring match; for example, keyword "Motion" matches "motion
        // detected".
        return notiModel.messageText.lowercase().contains(keyword.lowercase())
    } // End of checkModelKeyword
}
