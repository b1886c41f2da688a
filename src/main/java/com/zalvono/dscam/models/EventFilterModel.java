/*
 * Keeps the filter state for event queries (sort order, camera source as all, one server or one
 * group, camera selection, recording-mode list, time bounds and a loading flag) and posts an
 * EventType value on the BusProvider bus when a setter changes it. Two shared instances exist,
 * both created lazily: getInstance returns one for CAMERALIST and the other for every other source
 * filter type. getFilteredCameraList derives and caches the camera list from the current source
 * and a privilege mask, while the setter and reset methods edit that cache directly. The
 * recording-mode list is rebuilt with defaults whenever it is read while empty.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.R;
import com.zalvono.dscam.recording.BusProvider;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventFilterModel extends BasicModel {
    /**
     * Shared instance for the CAMERALIST source filter type; reset replaces it.
     */
    private static EventFilterModel instance;
    /**
     * Shared instance for all other source filter types; getInstance moves it out of ALL by
     * setting owner DS id 0.
     */
    private static EventFilterModel instance_event;

    public enum SortOrder {
        ASC,
        DESC
    }

    public enum FilterType {
        MATCH_ALL,
        MATCH_ANY
    }

    public enum EventType {
        FILTER_ALL,
        FILTER_SERVER,
        FILTER_GROUP,
        FILTERED_CAMERAS,
        REC_MODE,
        IS_ANY_TIME_FROM,
        TIME_FROM,
        IS_ANY_TIME_TO,
        TIME_TO,
        IS_LOADING,
    }

    private EventType eventType;
    private SortOrder mSortOrder = SortOrder.DESC;
    private Common.SourceType sourceType = Common.SourceType.ALL;
    private int ownerDsId = 0;
    private int groupId;
    /**
     * Cached result of getFilteredCameraList; while empty, the next read recomputes it.
     */
    private List<CamModel> filteredCameraList = new ArrayList<>();
    /**
     * Null until first read; getRecModeList fills it through resetRecModeList.
     */
    private List<RecModeFilterModel> recModeList;
    /**
     * True means the matching time bound is ignored, and both bounds start unbounded.
     */
    private boolean isAnyTimeFrom = true;
    private boolean isAnyTimeTo = true;
    private Date timeFrom;
    private Date timeTo;
    private boolean isLoading;

    /* Setters & Getters */

    public SortOrder getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        mSortOrder = sortOrder;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Common.SourceType getSourceType() {
        return sourceType;
    }

    /**
     * Posts FILTER_ALL on every call, even if ALL was already selected; ownerDsId and groupId keep
     * their old values.
     */
    public void setFilterAll() {
        this.sourceType = Common.SourceType.ALL;
        BusProvider.getInstance().post(EventType.FILTER_ALL);
    }

    public int getOwnerDsId() {
        return ownerDsId;
    }

    /**
     * Choosing a server also switches the source to SERVER, and it posts on every call, unlike the
     * time setters, which post only on change.
     */
    public void setOwnerDsId(int ownerDsId) {
        this.ownerDsId = ownerDsId;
        this.sourceType = Common.SourceType.SERVER;
        BusProvider.getInstance().post(EventType.FILTER_SERVER);
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Choosing a group switches the source to GROUP; ownerDsId is left as it was.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
        this.sourceType = Common.SourceType.GROUP;
        BusProvider.getInstance().post(EventType.FILTER_GROUP);
    }

    /**
     * Swaps both shared instances for fresh defaults rather than clearing this object, so
     * references taken earlier keep their old state; fetch again through getInstance afterwards.
     */
    public void reset() {
        instance = new EventFilterModel();
        instance_event = new EventFilterModel();
    }

    /**
     * Returns the cached list untouched when it is non-empty, so a different authMask or
     * filterType has no effect until the cache is cleared. Otherwise the source type picks the
     * candidates, and the mask then removes cameras lacking the required privilege bits.
     */
    public List<CamModel> getFilteredCameraList(Common.CameraPriv authMask, FilterType filterType) {
        if (filteredCameraList.size() != 0) {
            return filteredCameraList;
        }

        final CameraDataManager cameraListModel = CameraDataManager.getInstance();
        List<CamModel> filteredCameraList = new ArrayList<>();

        switch (getSourceType()) {
            case ALL: {
                // ALL makes the field refer to the manager's own list; the clone below keeps the
                // removals off that list.
                this.filteredCameraList = cameraListModel.getCameraList();
                break;
            }
            case SERVER: {
                // The field is empty here because of the size check above, so adding builds the
                // list from scratch.
                for (CamModel cm: cameraListModel.getCameraList()) {
                    if (cm.getOwnerDsId() == ownerDsId) {
                        this.filteredCameraList.add(cm);
                    }
                }
                break;
            }
            case GROUP: {
                // An unknown group id or a null id array leaves the list empty. Cameras come out
                // in the group's id order, one per id, so a repeated id gives a repeated camera.
                GroupModel groupModel = GroupListModel.getInstance().getGroupMap().get(groupId);
                if (groupModel != null) {
                    int[] cameraIds = groupModel.getCameraIds();
                    if (cameraIds != null) {
                        for (int cameraId : cameraIds) {
                            for (CamModel cm : cameraListModel.getCameraList()) {
                                if (cm.getId() == cameraId) {
                                    this.filteredCameraList.add(cm);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }

        // Removing from a copy while iterating the original avoids a
        // ConcurrentModificationException; the cast needs the list to be an ArrayList.
        List<CamModel> filteredCameraListTmp = (List)((ArrayList)this.filteredCameraList).clone();
        for (CamModel cm: this.filteredCameraList) {
            // The enum's ordinal serves as the bit mask. With ordinal 3, a camera with privilege 1
            // is dropped under MATCH_ALL (1 & 3 = 1, not 3) but kept under MATCH_ANY; ordinal 0
            // keeps every camera under MATCH_ALL and drops every one under MATCH_ANY.
            if (EventFilterModel.FilterType.MATCH_ALL == filterType) {
                if ((cm.getPrivilege() & authMask.ordinal()) != authMask.ordinal()) {
                    filteredCameraListTmp.remove(cm);
                }
            } else {
                if ((cm.getPrivilege() & authMask.ordinal()) == 0) {
                    filteredCameraListTmp.remove(cm);
                }
            }
        }
        this.filteredCameraList = filteredCameraListTmp;

        return this.filteredCameraList;
    }

    /**
     * Appends instead of replacing and keeps only cameras whose privilege has the bit of value 2
     * set; the authMask filter is not applied here.
     */
    public void setFilteredCameraList(List<CamModel> cameraList) {
        for (CamModel cameraModel : cameraList) {
            if ((cameraModel.getPrivilege() & 2) != 0) {
                this.filteredCameraList.add(cameraModel);
            }
        }
        BusProvider.getInstance().post(EventType.FILTERED_CAMERAS);
    }

    public void addFilteredCamera(CamModel camera) {
        this.filteredCameraList.add(camera);
        BusProvider.getInstance().post(EventType.FILTERED_CAMERAS);
    }

    /**
     * List.set throws IndexOutOfBoundsException unless 0 <= location < size.
     */
    public void setFilteredCamera(int location, CamModel camera) {
        this.filteredCameraList.set(location, camera);
        BusProvider.getInstance().post(EventType.FILTERED_CAMERAS);
    }

    /**
     * Pass false to empty the cache without posting FILTERED_CAMERAS.
     */
    public void resetFilteredCameraList(boolean notify) {
        this.filteredCameraList.clear();
        if (notify) {
            BusProvider.getInstance().post(EventType.FILTERED_CAMERAS);
        }
    }

    public void resetFilteredCameraList() {
        resetFilteredCameraList(true);
    }

    /**
     * An empty list counts as unset, so after clearRecModeList, or after setRecModeList with an
     * empty list, this call rebuilds the defaults and posts REC_MODE.
     */
    public List<RecModeFilterModel> getRecModeList() {
        if (recModeList == null || recModeList.size() == 0) {
            resetRecModeList();
        }
        return recModeList;
    }

    public void setRecModeList(List<RecModeFilterModel> recModeList) {
        this.recModeList = recModeList;
        BusProvider.getInstance().post(EventType.REC_MODE);
    }

    /**
     * Builds a fresh list with every mode checked: ids 0, 1, 3 and 2 are always added and the
     * others only when their package version check passes, so the list holds four to nine entries
     * in this fixed order. Ids 2 and 7 share the same label resource.
     */
    public void resetRecModeList() {
        recModeList = new ArrayList<>();

        {
            RecModeFilterModel rmfm = new RecModeFilterModel();
            rmfm.setRecModeId(0);
            rmfm.setNameResId(R.string.camera_continuous_recording);
            rmfm.setChecked(true);
            recModeList.add(rmfm);
        }

        if (PackageVersionUtils.supportAdvContRec()) {
            RecModeFilterModel rmfm = new RecModeFilterModel();
            rmfm.setRecModeId(9);
            rmfm.setNameResId(R.string.advanced_continuous_recording);
            rmfm.setChecked(true);
            recModeList.add(rmfm);
        }

        if (!SVSPkgVersionUtils.INSTANCE.isExternalRecordingDeprecated()) {
            RecModeFilterModel rmfm = new RecModeFilterModel();
            rmfm.setRecModeId(4);
            rmfm.setNameResId(R.string.camera_external_recording);
            rmfm.setChecked(true);
            recModeList.add(rmfm);
        }

        {
            RecModeFilterModel rmfm = new RecModeFilterModel();
            rmfm.setRecModeId(1);
            rmfm.setNameResId(R.string.camera_motion_detection);
            rmfm.setChecked(true);
            recModeList.add(rmfm);
        }

        {
            RecModeFilterModel rmfm = new RecModeFilterModel();
            rmfm.setRecModeId(3);
            rmfm.setNameResId(R.string.camera_manual_recording_header);
            rmfm.setChecked(true);
            recModeList.add(rmfm);
        }

        if (PackageVersionUtils.supportDeleteEvent()) {
            RecModeFilterModel rmfm = new RecModeFilterModel();
            rmfm.setRecModeId(6);
            rmfm.setNameResId(R.string.camera_edge_recording);
            rmfm.setChecked(true);
            recModeList.add(rmfm);
        }

        if (PackageVersionUtils.supportActionRuleRec()) {
            RecModeFilterModel rmfm = new RecModeFilterModel();
            rmfm.setRecModeId(8);
            rmfm.setNameResId(R.string.camera_action_rule_recording);
            rmfm.setChecked(true);
            recModeList.add(rmfm);
        }

        {
            RecModeFilterModel rmfm = new RecModeFilterModel();
            rmfm.setRecModeId(2);
            rmfm.setNameResId(R.string.camera_custom_recording_num);
            rmfm.setChecked(true);
            recModeList.add(rmfm);
        }

        if (PackageVersionUtils.supportCustomEvent()) {
            RecModeFilterModel rmfm = new RecModeFilterModel();
            rmfm.setRecModeId(7);
            rmfm.setNameResId(R.string.camera_custom_recording_num);
            rmfm.setChecked(true);
            recModeList.add(rmfm);
        }

        BusProvider.getInstance().post(EventType.REC_MODE);
    }

    /**
     * Empties the list without posting and without rebuilding; the next getRecModeList call
     * restores the defaults.
     */
    public void clearRecModeList() {
        if (recModeList != null)
            recModeList.clear();
    }

    public boolean isAnyTimeFrom() {
        return isAnyTimeFrom;
    }

    public void setAnyTimeFrom(boolean isAnyTimeFrom) {
        if (this.isAnyTimeFrom != isAnyTimeFrom) {
            this.isAnyTimeFrom = isAnyTimeFrom;
            BusProvider.getInstance().post(EventType.IS_ANY_TIME_FROM);
        }
    }

    public Date getTimeFrom() {
        return timeFrom;
    }

    /**
     * The change test compares references, so an equal Date in a new object still posts TIME_FROM,
     * while changing the stored Date in place posts nothing.
     */
    public void setTimeFrom(Date timeFrom) {
        if (this.timeFrom != timeFrom) {
            this.timeFrom = timeFrom;
            BusProvider.getInstance().post(EventType.TIME_FROM);
        }
    }

    public boolean isAnyTimeTo() {
        return isAnyTimeTo;
    }

    public void setAnyTimeTo(boolean isAnyTimeTo) {
        if (this.isAnyTimeTo != isAnyTimeTo) {
            this.isAnyTimeTo = isAnyTimeTo;
            BusProvider.getInstance().post(EventType.IS_ANY_TIME_TO);
        }
    }

    public Date getTimeTo() {
        return timeTo;
    }

    /**
     * Uses the same reference comparison as setTimeFrom.
     */
    public void setTimeTo(Date timeTo) {
        if (this.timeTo != timeTo) {
            this.timeTo = timeTo;
            BusProvider.getInstance().post(EventType.TIME_TO);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Stores into isLoading and posts IS_LOADING only when the value changes.
     */
    public void setIsQuerying(boolean isQuerying) {
        if (isLoading != isQuerying) {
            this.isLoading = isQuerying;
            BusProvider.getInstance().post(EventType.IS_LOADING);
        }
    }

    /**
     * Creates both instances on first use. Any type other than CAMERALIST gets the event instance,
     * and if its source is still ALL it is switched to SERVER with owner DS id 0, which posts
     * FILTER_SERVER; a setFilterAll on that instance therefore lasts only until the next call.
     */
    public static EventFilterModel getInstance(SourceFilterListModel.SourceFilterType sourceFilterType) {
        if (instance == null)
            instance = new EventFilterModel();

        if (instance_event == null)
            instance_event = new EventFilterModel();

        switch (sourceFilterType) {
            case CAMERALIST: {
                return instance;
            }
            default: {
                if (instance_event.sourceType == Common.SourceType.ALL) {
                    instance_event.setOwnerDsId(0);
                }
                return instance_event;
            }
        }
    }
}
