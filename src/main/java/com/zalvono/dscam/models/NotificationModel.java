/*
 * Models one notification list item, built from a stored profile, from a received SNS
 * notification, or as a grouping row. Message text, snapshot id and camera ids are worked out on
 * demand from the message's raw data, args and extra data through SNSUtils. Selection, view type
 * and header name back the Swipeable contract used by list UIs. Grouping rows take falling
 * negative ids from a shared static counter, and resetSectionId restarts it at zero.
 */
package com.zalvono.dscam.models;

import android.graphics.Bitmap;

import com.zalvono.dscam.notificationstorage.NotificationProfile;
import com.zalvono.dscam.sns.SNSResponse;
import com.zalvono.dscam.sns.SNSUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.BaseModel;
import com.zalvono.svslib.core.model.Swipeable;
import com.zalvono.svslib.core.util.LogUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationModel extends BaseModel implements Swipeable, TagName {
    private String registerToken;
    private long serverTime;
    private Date eventTime;
    private SNSResponse.NotificationMessage message; //eventMessage
    private Bitmap snapshot = null;
    private boolean isRead = false;
    private boolean isViewed = false;

    // for grouping header
    private static int sectionId = 0;
    private boolean mblSelected = false;
    private ViewType mViewType = ViewType.NORMAL;
    private String mHeaderName = "";

    public NotificationModel(NotificationProfile profile) {
        super(profile.getId());
        // Stored profiles carry no register token, so an empty string stands in.
        registerToken = "";
        serverTime = profile.getNotificationTime();
        eventTime = new Date(profile.getNotificationTime());
        isRead = profile.isRead();
        isViewed = profile.isViewed();

        // NotificationMessage is an inner class of SNSResponse and needs an enclosing instance;
        // parse fills it from the profile.
        message = new SNSResponse().new NotificationMessage();
        message.parse(profile);
    }

    public NotificationModel(SNSResponse.Notification data) {
        // The event id becomes the model id; the read and viewed flags stay false.
        super(data.getEventId());
        registerToken = data.getRegisterToken();
        serverTime = data.getServerTime();
        eventTime = data.getEventTime();
        message = data.getMessage();
    }

    public NotificationModel(boolean blAddAsHeader){
        // Pre-decrement gives successive rows ids -1, -2, and so on, distinct from each other
        // until resetSectionId; message, token and times stay unset.
        super(--sectionId);
        setViewType(blAddAsHeader ? ViewType.HEADER : ViewType.NORMAL);
    }

    static void resetSectionId(){
        sectionId = 0;
    }

    public String getRegisterToken() {
        return registerToken;
    }

    public long getServerTime() {
        return serverTime;
    }

    public String getEventTimeText() {
        // Only the time of day is shown; the date part is dropped.
        return SynoUtils.convertTimestampToDateFmtString(eventTime,"HH:mm:ss");
    }

    public Date getEventTime() {
        return eventTime;
    }

    public String getMessageText() {
        return SNSUtils.convertRawData(message.getRawData(), message.getArgs());
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isViewed() {
        return isViewed;
    }

    public int getSnapshotId() {
        int snapShotId = 0;
        String strSnapshotId = SNSUtils.getItemInExtraData(message.getExtraData(), "snapshotid");
        // A missing snapshotid key yields 0.
        if (strSnapshotId != null) {
            snapShotId = Integer.parseInt(strSnapshotId);
        }
        return snapShotId;
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }

    public void setMessage(SNSResponse.NotificationMessage message) {
        this.message = message;
    }

    /** The camera of the notification: the first of its camera ids, or 0 when it names none. */
    public int getCamId() {
        List<Integer> ids = getCamIds();
        return ids.isEmpty() ? 0 : ids.get(0);
    }

    public List<Integer> getCamIds(){
        List<Integer> list = new ArrayList<>();
        try {
            String strCamIds = SNSUtils.getItemInExtraData(message.getExtraData(), "camid");
            // Ids are separated by ", " and each is trimmed before parsing, so "3, 7" gives [3,7];
            // any exception, such as a missing key or a non-number, is logged and the ids parsed
            // so far are returned, so "3, x" gives [3].
            String[] strIds = strCamIds.split(", ");
            for (String s : strIds) {
                list.add(Integer.parseInt(s.trim()));
            }
        }catch (Exception e){
            LogUtility.e(getTagName(), "Get camera id Exception", e);
            e.printStackTrace();
        }
        return list;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public void setViewed(boolean viewed) {
        isViewed = viewed;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public void setSnapshot(Bitmap snapshot) {
        this.snapshot = snapshot;
    }

    @Override
    public boolean isSelected() {
        return mblSelected;
    }

    @Override
    public void setSelected(boolean blSelect) {
        mblSelected = blSelect;
    }

    @Override
    public ViewType getViewType() {
        return mViewType;
    }

    @Override
    public void setViewType(ViewType viewType) {
        mViewType = viewType;
    }

    @Override
    public String getHeaderName() {
        return mHeaderName ;
    }

    @Override
    public void setHeaderName(String headerName) {
        mHeaderName = headerName;
    }

    @Override
    public int getItemId() {
        // The item id is the id passed to the BaseModel constructor, which is negative for
        // grouping rows.
        return getId();
    }

    @Override
    public boolean isHeader() {
        return mViewType == ViewType.HEADER;
    }

    @Override
    public boolean toggleSelected() {
        mblSelected = !mblSelected;
        return mblSelected;
    }
}
