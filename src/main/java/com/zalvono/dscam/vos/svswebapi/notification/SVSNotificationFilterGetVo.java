/*
 * Holds the parsed notification-filter response and turns its raw integer event and group codes
 * into enum types and display titles for the UI. The data object keeps a list of filter entries
 * and display-info maps keyed by those codes. Each getter walks the list and runs prepareListVo on
 * every entry to fill its derived fields from the maps, then picks entries by the derived group.
 * Entries whose group code has no group info, or whose event is deprecated and has no title, are
 * marked deprecated and left out of all three results. An entry's enabled flag is one bit of its
 * filter value.
 */
package com.zalvono.dscam.vos.svswebapi.notification;

import android.text.TextUtils;

import com.zalvono.dscam.vos.svswebapi.notification.NotificationEventDefine.NotificationEventType;
import com.zalvono.dscam.vos.svswebapi.notification.NotificationEventDefine.NotificationGroupType;
import com.zalvono.svslib.core.vos.BasicVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import static com.zalvono.dscam.vos.svswebapi.notification.NotificationEventDefine.NotificationEventType.NOTIFICATION_EVENT_NOT_FOUND;
import static com.zalvono.dscam.vos.svswebapi.notification.NotificationEventDefine.NotificationGroupType.NOTIFICATION_GROUP_DEPRECATED;
import static com.zalvono.dscam.vos.svswebapi.notification.NotificationEventDefine.NotificationGroupType.SS_GROUP_CAMERA;
import static com.zalvono.dscam.vos.svswebapi.notification.NotificationEventDefine.NotificationGroupType.SS_GROUP_SYSTEM;

public class SVSNotificationFilterGetVo extends BasicVo {

    private NotificationFilterDataVo data;

    public NotificationFilterDataVo getData(){
        return data;
    }

    public class NotificationFilterDataVo{

        /**
         * Raw entries. Their derived fields are filled only when a getter below runs prepareListVo
         * on them, and every getter call fills them again in place.
         */
        private NotificationFilterListVo[] list;

        private NotificationFilterDisplayInfoVo displayInfo;

        public NotificationFilterDisplayInfoVo getDisplayInfo() {
            return displayInfo;
        }

        /**
         * Returns a new list of the entries whose derived group is SS_GROUP_SYSTEM, in response
         * order. It also refreshes the derived fields of every entry, including the ones it leaves
         * out.
         */
        public ArrayList<NotificationFilterListVo> getSystemList() {
            ArrayList<NotificationFilterListVo> filterListVoList = new ArrayList<>();

            for (NotificationFilterListVo filterListVo : list) {
                prepareListVo(filterListVo);
                if (filterListVo.mGroupType == SS_GROUP_SYSTEM) {
                    filterListVoList.add(filterListVo);
                }
            }

            return filterListVoList;
        }

        /**
         * Same walk as getSystemList, but keeps the SS_GROUP_CAMERA entries.
         */
        public ArrayList<NotificationFilterListVo> getCameraList() {
            ArrayList<NotificationFilterListVo> filterListVoList = new ArrayList<>();

            for (NotificationFilterListVo filterListVo : list) {
                prepareListVo(filterListVo);
                if (filterListVo.mGroupType == SS_GROUP_CAMERA) {
                    filterListVoList.add(filterListVo);
                }
            }

            return filterListVoList;
        }

        /**
         * Puts every non-deprecated entry under its raw integer group code. The LinkedHashMap
         * keeps the groups in the order their first entry appears: entries a, b, c with codes 3,
         * 1, 3 give {3:[a,c], 1:[b]}.
         */
        public LinkedHashMap<Integer, ArrayList<NotificationFilterListVo>> getGroupedEventList() {
            LinkedHashMap<Integer, ArrayList<NotificationFilterListVo>> typedList = new LinkedHashMap<>();
            for (NotificationFilterListVo filterListVo : list) {

                // initialize data mapping first
                prepareListVo(filterListVo);

                if (filterListVo.mGroupType == NOTIFICATION_GROUP_DEPRECATED) {
                    // won't handle "deprecated"
                } else {
                    // category them according to group type
                    ArrayList<NotificationFilterListVo> groupedList = typedList.get(filterListVo.eventGroupType);
                    if (groupedList == null) {
                        groupedList = new ArrayList<>();
                        typedList.put(filterListVo.eventGroupType, groupedList);
                    }

                    groupedList.add(filterListVo);
                }
            }
            return typedList;
        }

        /**
         * call displayInfo map with keys to satisfied desired display names for UI
         */
        private void prepareListVo(NotificationFilterListVo listVo) {
            // one by one mapping
            NotificationFilterEventInfo eventInfo = displayInfo.eventInfo.get(listVo.eventType);
            // An event code missing from the eventInfo map gives NOT_FOUND, and mDisplayTitle is
            // not reassigned, so a title set by an earlier call stays.
            if (eventInfo != null) {
                listVo.mEventType = NotificationEventType.get(eventInfo.key);
                listVo.mDisplayTitle = eventInfo.display_title;
            } else {
                listVo.mEventType = NOTIFICATION_EVENT_NOT_FOUND;
            }

            // Group info is looked up by the raw group code. A failed lookup alone is enough to
            // mark the entry deprecated.
            NotificationFilterEventGrpInfo eventGrpInfo = displayInfo.eventGrpInfo.get(listVo.eventGroupType);

            // if event type exists, but title is empty(could be deprecated) should filter out too
            if (eventGrpInfo == null || ((TextUtils.isEmpty(listVo.mDisplayTitle)) && listVo.mEventType.isDeprecated())) {
                listVo.mGroupType = NOTIFICATION_GROUP_DEPRECATED;
            } else {
                // The group enum is resolved from the group's title text, not from its numeric
                // code. The display title may be null, since that field is nullable.
                listVo.mGroupType = NotificationGroupType.get(eventGrpInfo.title);
                listVo.mGroupDisplayTitle = eventGrpInfo.display_title;
            }
        }
    }

    public class NotificationFilterDisplayInfoVo {

        /**
         * Both maps are keyed by the raw integer codes carried in the list entries.
         */
        private Map<Integer, NotificationFilterEventGrpInfo> eventGrpInfo;

        private Map<Integer, NotificationFilterEventInfo> eventInfo;

        public Map<Integer, NotificationFilterEventGrpInfo> getEventGrpInfo() {
            return eventGrpInfo;
        }

        public Map<Integer, NotificationFilterEventInfo> getEventInfo() {
            return eventInfo;
        }

        /**
         * useful to fix the event key is empty
         *
         * i.e  "5":{},
         */
        public void removeEmptyEventInfo() {
            // Does nothing when the map is absent. Otherwise it removes each entry whose key is
            // null or empty through the values iterator, which also drops the mapping, so
            // prepareListVo then treats that event code as not found.
            if (eventInfo != null) {
                Iterator<NotificationFilterEventInfo> iterator = eventInfo.values().iterator();
                while (iterator.hasNext()) {
                    NotificationFilterEventInfo eventInfo = iterator.next();
                    if (TextUtils.isEmpty(eventInfo.key)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public class NotificationFilterEventInfo {
        /**
         * Text that NotificationEventType.get resolves into an event enum.
         */
        public String key;
        @Nullable
        public String display_title;
    }

    public class NotificationFilterEventGrpInfo {
        /**
         * Text that NotificationGroupType.get resolves into a group enum.
         */
        public String title;
        @Nullable
        public String display_title;
    }

    /**
     * One filter entry. The three int fields come from the response, and the m-prefixed fields are
     * filled by prepareListVo.
     */
    public class NotificationFilterListVo implements Serializable {

        private int eventType;
        private int filter;
        private int eventGroupType;

        private NotificationEventType mEventType;
        private String mDisplayTitle;

        private NotificationGroupType mGroupType;
        private String mGroupDisplayTitle;

        public int getFilter(){
            return filter;
        }

        public boolean isEnabled() {
            // Tests only the bit worth 4 in filter: filter 6 is enabled, filter 3 is not.
            return (filter & 4) > 0;
        }

        public void setEnabled(boolean enabled){
            // Sets or clears that one bit and keeps the others: filter 6 with false becomes 2, and
            // filter 2 with true becomes 6.
            filter = enabled ? filter | 4 : filter & ~4;
        }

        public NotificationGroupType getGroupTypeEnum() {
            return mGroupType;
        }

        public NotificationEventType getEventTypeEnum() {
            return mEventType;
        }

        public String getDisplayTitle() {
            return mDisplayTitle;
        }

        public String getGroupDisplayTitle() {
            return mGroupDisplayTitle;
        }

        public int getEventType() {
            return eventType;
        }

        /**
         * Returns the raw group code, not the derived enum that getGroupTypeEnum gives.
         */
        public int getGroupType() {
            return eventGroupType;
        }
    }
}
