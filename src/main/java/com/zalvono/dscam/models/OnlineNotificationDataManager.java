/*
 * Keeps the in-memory list of notifications pulled from the SNS service and uses
 * NotificationDataSharedPreference to persist three things: the ids the user deleted, the ids the
 * user read, and an unviewed counter. refreshList pulls from the server, drops entries whose id is
 * in the deleted set, restores read flags from the read set and sorts newest first. The query
 * methods then work on filtered copies that apply the unread and keyword settings of
 * NotificationFilterModel. Each change to the list, read state or counter is written back to
 * preferences and then broadcast to the registered listeners.
 */
package com.zalvono.dscam.models;

import android.os.Handler;
import android.os.Looper;

import com.zalvono.dscam.preferences.NotificationDataSharedPreference;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.sns.SNSResponse;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.LogUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class OnlineNotificationDataManager extends NotificationDataManager.AbsNotificationDataManager {
    /**
     * updateUnViewNum checks this gate; while it is false, incoming notifications leave the
     * counter unchanged.
     */
    private boolean mIsUnViewUpdateActive = true;

    private NotificationOnlineListModel mNotificationList;
    /**
     * Copy-on-write lets a listener add or remove itself during a broadcast loop without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<NotificationDataManager.NotificationDataInterface> mListenerList;
    /**
     * Ids of deleted notifications, loaded from preferences at construction; refreshList skips
     * server entries found here, so deletions survive a later pull.
     */
    private final LinkedHashSet<Integer> mDelIdSet;
    /**
     * Ids marked read; each pull builds new model objects, so this set is the only record that
     * carries read state across refreshes.
     */
    private final LinkedHashSet<Integer> mReadIdSet;
    /**
     * Persisted count of unviewed notifications, capped at 100 by updateUnViewNum.
     */
    private int mUnViewNum;

    OnlineNotificationDataManager() {
        mNotificationList = new NotificationOnlineListModel();
        mListenerList = new CopyOnWriteArrayList<>();
        mDelIdSet = NotificationDataSharedPreference.getInstance().getDelNotificationIdSet();
        mReadIdSet = NotificationDataSharedPreference.getInstance().getReadNotificationIdSet();
        mUnViewNum = NotificationDataSharedPreference.getInstance().getNotificationUnViewNum();
    }

    @Override
    public void resetData(){
        // Memory and preferences are both cleared, so a later refresh hides nothing and shows
        // everything as unread.
        mNotificationList.clear();
        mDelIdSet.clear();
        mReadIdSet.clear();
        mUnViewNum = 0;

        NotificationDataSharedPreference.getInstance().clearDelNotificationIdSet();
        NotificationDataSharedPreference.getInstance().clearReadNotificationIdSet();
        NotificationDataSharedPreference.getInstance().setNotificationUnViewNum(0);
    }

    @Override
    public void addDataListener(NotificationDataManager.NotificationDataInterface dataListener){
        this.mListenerList.add(dataListener);
    }

    @Override
    public void removeDataListener(NotificationDataManager.NotificationDataInterface dataListener){
        this.mListenerList.remove(dataListener);
    }

    @Override
    public void clearUnViewNum() {
        // The zero is persisted before listeners hear of it; unlike updateUnViewNum, listeners are
        // called on the caller's thread.
        mUnViewNum = 0;
        NotificationDataSharedPreference.getInstance().setNotificationUnViewNum(mUnViewNum);
        for (NotificationDataManager.NotificationDataInterface listener : mListenerList) {
            listener.onUnViewNumChanged(mUnViewNum);
        }
    }

    @Override
    public void setUnViewUpdateActive(boolean unViewedUpdateActive) {
        this.mIsUnViewUpdateActive = unViewedUpdateActive;
    }

    @Override
    public void queryNotificationUnViewNum(Function1<? super Integer, Unit> callback) {
        // Answers synchronously from the cached counter; no server request is made.
        callback.invoke(mUnViewNum);
    }

    @Override
    public void refreshList() {
        // Without push no pull happens; listeners get only onDataNumChanged, posted to the main
        // thread, and never onRefreshComplete.
        if (!SrvNotificationDataManager.getInstance().isSVSPushAvailable()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (NotificationDataManager.NotificationDataInterface listener : mListenerList) {
                    listener.onDataNumChanged();
                }
            });
            return;
        }
        SNSManager.pullNotifications(response -> {
            if (response != null && response.isSuccess()) {
                SNSResponse.Notification[] data = response.getNotifications();
                // A failed or empty response keeps the previous list, yet every listener still
                // gets onRefreshComplete with the success flag and the message, or "" when the
                // response is null.
                if (data != null && data.length > 0) {
                    updateNotificationList(data);
                }
            }

            for (NotificationDataManager.NotificationDataInterface listener : mListenerList) {
                listener.onRefreshComplete((response != null && response.isSuccess()),(response == null ? "" : response.getMessage()));
                listener.onDataNumChanged();
            }
        });
    }

    @Override
    public void updateUnViewNum() {
        if (mIsUnViewUpdateActive) {
            // Example: at 99 the count becomes 100, and at 100 it stays 100.
            mUnViewNum = Math.min(mUnViewNum + 1, 100);
            NotificationDataSharedPreference.getInstance().setNotificationUnViewNum(mUnViewNum);
            // The posted lambda reads mUnViewNum when it runs, so a second increment made before
            // then is what listeners see.
            new Handler(Looper.getMainLooper()).post(() -> {
                for (NotificationDataManager.NotificationDataInterface listener : mListenerList) {
                    listener.onUnViewNumChanged(mUnViewNum);
                }
            });
        }
    }

    @Override
    public void deleteAllNotifications() {
        // Passing the live list object makes delNotificationItemList take its iterator-removal
        // branch.
        delNotificationItemList(mNotificationList);
    }

    @Override
    public void deleteNotificationsByDate(Date targetDate) {
        // Only that day's items that also pass the current unread and keyword filter are deleted.
        delNotificationItemList(getListOfDate(targetDate));
    }

    @Override
    public boolean checkItemExist(int itemId) {
        for (NotificationModel model : mNotificationList) {
            if (model.getId() == itemId) {
                return true;
            }
        }
        return false;
    }

    private void updateNotificationList(SNSResponse.Notification[] notificationData) {
        NotificationModel.resetSectionId();
        // The list is replaced rather than updated, so read flags must be reapplied from
        // mReadIdSet before the list is used.
        mNotificationList = new NotificationOnlineListModel(filterDelItems(notificationData));
        setNotificationListReadState();
        sortNotificationList();
    }

    private SNSResponse.Notification[] filterDelItems(SNSResponse.Notification[] oriData) {
        List<SNSResponse.Notification> list = new ArrayList<>();
        for(int i=0; i < oriData.length; i++){
            // Entries whose event id is in the deleted set are dropped; the rest keep the server's
            // order until sorted.
            if(!mDelIdSet.contains(oriData[i].getEventId())){
                list.add(oriData[i]);
            }
        }
        return  list.toArray(new SNSResponse.Notification[list.size()]);
    }

    private void setNotificationListReadState(){
        for(NotificationModel model :mNotificationList){
            model.setRead(mReadIdSet.contains(model.getId()));
        }
    }

    private void sortNotificationList(){
        // Arguments are compared in reverse so later event times come first, e.g. 10:05 before
        // 09:30.
        Collections.sort(mNotificationList, (NotificationModel c, NotificationModel n) -> n.getEventTime().compareTo(c.getEventTime()));
    }

    @Override
    public NotificationOnlineListModel getListOfDate(Date targetDate){
        NotificationOnlineListModel tmpList = new NotificationOnlineListModel();

        for(NotificationModel model : getListFilteredByLocalFilter()){
            // Matches on the calendar day given by SynoUtils.fetchDate, so targetDate must be in
            // the form fetchDate returns.
            if(targetDate.equals(SynoUtils.fetchDate(model.getEventTime()))){
                tmpList.add(model);
            }
        }
        return tmpList;
    }

    @Override
    public List<Date> getNotificationDateList(){
        List<Date> allDateList = new ArrayList<>();

        for(NotificationModel model : getListFilteredByLocalFilter()){
            Date tmpDate = SynoUtils.fetchDate(model.getEventTime());

            // contains uses Date.equals, so each day appears once, in first-seen order, which is
            // newest first after sorting.
            if(!allDateList.contains(tmpDate)){
                allDateList.add(tmpDate);
            }
        }
        return allDateList;
    }

    private NotificationOnlineListModel getListFilteredByLocalFilter(){
        int unreadfilter = NotificationFilterModel.getInstance().getFilterUnread();
        String keyword = NotificationFilterModel.getInstance().getKeyWord();

        NotificationOnlineListModel localAllList = new NotificationOnlineListModel();

        for(NotificationModel mModel : mNotificationList){
            boolean UnreadCondition = checkModelUnread(mModel, unreadfilter);
            boolean keywordCondition =  checkModelKeyword(mModel, keyword);

            if(UnreadCondition && keywordCondition){
                localAllList.add(mModel);
            }
        }
        return localAllList;
    }

    private boolean checkModelUnread(NotificationModel notiItem, int unreadfilter){
        boolean itemIsRead = notiItem.isRead();
        // FILTER_UNREAD_YES keeps only unread items, FILTER_UNREAD_NO keeps only read ones, and
        // any other value keeps all.
        if(unreadfilter == NotificationFilterModel.FILTER_UNREAD_YES){
            return !itemIsRead;
        }else if(unreadfilter == NotificationFilterModel.FILTER_UNREAD_NO){
            return itemIsRead;
        }else{
            return true;
        }
    }

    private boolean checkModelKeyword(NotificationModel notiItem, String keyword){
        // Items lacking text or time are logged and left out of every filtered view; otherwise
        // matching is a case-insensitive substring test, so keyword must be non-null.
        if(notiItem.getMessageText()==null || notiItem.getEventTime()==null){
            LogUtility.e(getTagName(), "Notification's message or eventTime was null.");
            return false;
        }else{
            return notiItem.getMessageText().toLowerCase().contains(keyword.toLowerCase());
        }
    }

    @Override
    public void delNotificationItemList(List<? extends NotificationModel> delItemList){
        // Identity check: only the manager's own list object counts as whole; a copy from
        // getWholeList holding the same items takes the other branch.
        boolean isWholeList = mNotificationList == delItemList;
        Iterator<? extends NotificationModel> itModelList = delItemList.iterator();

        while(itModelList.hasNext()){
            NotificationModel model = itModelList.next();
            // The id is recorded so a later pull filters it out; the set is persisted once after
            // the loop.
            mDelIdSet.add(model.getId());
            // Removing from the list being iterated must go through the iterator
            if(isWholeList){
                itModelList.remove();
            }else{
                mNotificationList.remove(model);
            }
        }

        NotificationDataSharedPreference.getInstance().setDelNotificationIdSet(mDelIdSet);
        for(NotificationDataManager.NotificationDataInterface listener : mListenerList){
            listener.onDataNumChanged();
        }
    }

    @Override
    public void setNotificationItemRead(NotificationModel notiModel, boolean isRead){
        // An unchanged state causes no preference write and no onDataStateChanged.
        if(isRead != notiModel.isRead()){
            notiModel.setRead(isRead);
            Integer evtId = notiModel.getId();
            if(isRead){
                mReadIdSet.add(evtId);
            }else{
                mReadIdSet.remove(evtId);
            }

            NotificationDataSharedPreference.getInstance().setReadNotificationIdSet(mReadIdSet);
            for(NotificationDataManager.NotificationDataInterface listener : mListenerList){
                listener.onDataStateChanged();
            }
        }
    }

    @Override
    public AbsNotificationListModel<?> getWholeList(){
        // A shallow copy: the list is new but the models are shared, so setRead on them changes
        // the manager's items.
        NotificationOnlineListModel wholeList = new NotificationOnlineListModel();
        wholeList.addAll(mNotificationList);
        return wholeList;
    }
}
