/*
 * Holds the filter criteria for two screens as two shared instances. One, keyed by CAMERALIST,
 * covers camera keyword, status and source; the other serves every other filter type and covers
 * recordings by server, cameras, recording modes, time ranges and lock state. getInstance creates
 * both lazily under the class lock, and reset, setFilterModel and restoreFromModel swap them under
 * that same lock. Setters that change a criterion post an EventType on BusProvider so listeners
 * can react. isFiltered and isTheSameValue compare the current criteria with the defaults or with
 * another model, such as a clone taken before editing.
 */
package com.zalvono.dscam.recording;

import android.text.TextUtils;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.BasicModel;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.GroupListModel;
import com.zalvono.dscam.models.GroupModel;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecPageFilterModel extends BasicModel implements Cloneable {
    /**
     * Values the setters post on BusProvider; each names the criterion that changed.
     */
    public static enum EventType {
        FILTER_ALL,
        FILTER_SERVER,
        FILTER_GROUP,
        FILTERED_CAMERAS,
        REC_MODE,
        IS_ANY_TIME_FROM,
        TIME_FROM,
        IS_ANY_TIME_TO,
        TIME_TO,
    }

    /**
     * Lock states a recording filter can require; the model keeps only the ordinal, in locked.
     */
    public static enum LockStatus {
        LS_ANY,
        LS_UNLOCKED,
        LS_LOCKED
    }

    /**
     * camStatus matters only while isAnyCamStatus is false; isCamFilterDefaultValue checks just
     * the flag, while isTheSameValue compares both.
     */
    private CamDefine.LegacyCamStatus camStatus = CamDefine.LegacyCamStatus.NORMAL;
    private boolean isAnyCamStatus = true;

    private String strKeyword;         //for search
    private Common.SourceType sourceType = Common.SourceType.ALL;
    private int ownerDsId = 0;
    private int groupId;

    /**
     * While isAnyCamera is true the camera selection is not a filter; filteredCameraList doubles
     * as a cache that getFilteredCameraList rebuilds only when it is empty.
     */
    private boolean isAnyCamera = true;
    private List<CamModel> filteredCameraList = new ArrayList<>();

    private boolean isAnyRecMode = true;
    private List<RecPageModeFilterModel> recModeList;

    private boolean isAnyTimeFrom = true;
    private Date timeFrom = null;

    private boolean isAnyTimeTo = true;
    private Date timeTo = null;

    /**
     * Date, hour and weekday criteria are package-private; switching an any-flag nulls the values
     * paired with it.
     */
    private boolean isAnyDate = true;
    private boolean isAnyHour = true;
    private boolean isAnyWeekday = true;
    private Date     dateFrom = null;
    private Date     dateTo = null;
    private Date     hourFrom = null;
    private Date     hourTo = null;
    private ArrayList<Integer> weekdayChecked = null;

    /**
     * Holds a LockStatus ordinal; any value other than LS_ANY makes isRecFilterDefaultValue report
     * a non-default filter.
     */
    private int locked = LockStatus.LS_ANY.ordinal();

    @Override
    public RecPageFilterModel clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so both lists are copied to let the clone add or
        // remove cameras and modes without touching this model's lists; the CamModel and mode
        // objects, the Dates and weekdayChecked stay shared.
        RecPageFilterModel model = (RecPageFilterModel) super.clone();
        model.filteredCameraList = new ArrayList<>(filteredCameraList);
        if (recModeList != null) {
            model.recModeList = new ArrayList<>(recModeList);
        }
        return model;
    }

    /**
     * Returns true when the model differs from the defaults for the given screen; for a type other
     * than RECLIST or CAMERALIST, result stays true and the method returns false.
     */
    public boolean isFiltered(SourceFilterListModel.SourceFilterType sourceFilterType) {
        boolean result = true;
        if (SourceFilterListModel.SourceFilterType.RECLIST == sourceFilterType) {
            result = isRecFilterDefaultValue();
        } else if (SourceFilterListModel.SourceFilterType.CAMERALIST == sourceFilterType) {
            result = isCamFilterDefaultValue();
        }
        return !result;
    }

    /**
     * Default server for recording filters: the first recording server when CMS is enabled,
     * otherwise 0.
     */
    private static int getDefaultServerId() {
        CmsListModel cmsListModel = CmsListModel.getInstance();
        if (cmsListModel.isCmsEnabled()) {
            return cmsListModel.getFirstRecordingServerId();
        }
        return 0;
    }

    /**
     * Default means the owner server equals getDefaultServerId, lock is LS_ANY and every any-flag
     * is set; sourceType and groupId are not checked here.
     */
    private boolean isRecFilterDefaultValue() {
        return ownerDsId == getDefaultServerId() &&
            locked == LockStatus.LS_ANY.ordinal() &&
            isAnyTimeFrom &&
            isAnyTimeTo &&
            isAnyCamera &&
            isAnyRecMode &&
            isAnyDate &&
            isAnyHour &&
            isAnyWeekday;
    }

    /**
     * A null or empty keyword counts as default, per TextUtils.isEmpty; camStatus is ignored
     * because only its any-flag is checked.
     */
    private boolean isCamFilterDefaultValue() {
        return TextUtils.isEmpty(strKeyword) &&
            isAnyCamStatus &&
            Common.SourceType.ALL == sourceType;
    }

    /**
     * Only CAMERALIST compares fields, including ownerDsId and groupId even though the default
     * check ignores them; any other type returns false, so callers see recording filters as
     * changed.
     */
    public boolean isTheSameValue(SourceFilterListModel.SourceFilterType sourceFilterType, RecPageFilterModel other) {
        boolean result = false;
        if (SourceFilterListModel.SourceFilterType.CAMERALIST == sourceFilterType) {
            result = (isAnyCamStatus == other.isAnyCamStatus()) &&
                (camStatus == other.getCamStatus()) &&
                TextUtils.equals(strKeyword, other.getKeyword()) &&
                (sourceType == other.getSourceType()) &&
                ((ownerDsId == other.getOwnerDsId()) && (groupId == other.getGroupId()));
        }
        return result;
    }
    //status
    public void setKeyword(String strKeyword) {
        this.strKeyword = strKeyword;
    }

    public String getKeyword() {
        return  strKeyword;
    }

    public void setCamStatus(CamDefine.LegacyCamStatus camStatus) {
        this.camStatus = camStatus;
    }

    public CamDefine.LegacyCamStatus getCamStatus() {
        return camStatus;
    }

    public boolean isAnyCamStatus() {
        return isAnyCamStatus;
    }

    public void setAnyCamStatus(boolean isAnyCamStatus) {
        if(this.isAnyCamStatus != isAnyCamStatus) {
            this.isAnyCamStatus = isAnyCamStatus;
        }
    }

    //source
    public Common.SourceType getSourceType() {
        return sourceType;
    }
    public void setSourceType(Common.SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public int getOwnerDsId() {
        return ownerDsId;
    }
    /**
     * Also switches the source to SERVER and posts FILTER_SERVER; the cached filteredCameraList is
     * not cleared, so call resetFilteredCameraList before getFilteredCameraList or the old
     * selection keeps being returned.
     */
    public void setOwnerDsId(int ownerDsId) {
        this.ownerDsId = ownerDsId;
        sourceType = Common.SourceType.SERVER;
        BusProvider.getInstance().post(EventType.FILTER_SERVER);
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Mirrors setOwnerDsId for groups: switches the source to GROUP and posts FILTER_GROUP without
     * touching the camera cache.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
        this.sourceType = Common.SourceType.GROUP;
        BusProvider.getInstance().post(EventType.FILTER_GROUP);
    }

    /**
     * Replaces the shared instance for the type with a fresh default model; this receiver is not
     * changed, and references to the old instance held elsewhere keep their values. Any other type
     * leaves both instances as they are.
     */
    public void reset(SourceFilterListModel.SourceFilterType sourceFilterType) {
        synchronized (RecPageFilterModel.class) {
            if (SourceFilterListModel.SourceFilterType.CAMERALIST == sourceFilterType) {
                instance = new RecPageFilterModel();
            } else if (SourceFilterListModel.SourceFilterType.RECLIST == sourceFilterType) {
                instance_event = new RecPageFilterModel();
            }
        }
    }

    /**
     * Installs model as the shared instance for the type, for example a clone taken before
     * editing, under the lock getInstance uses.
     */
    public void setFilterModel(SourceFilterListModel.SourceFilterType sourceFilterType, RecPageFilterModel model) {
        synchronized (RecPageFilterModel.class) {
            if (SourceFilterListModel.SourceFilterType.CAMERALIST == sourceFilterType) {
                instance = model;
            } else if (SourceFilterListModel.SourceFilterType.RECLIST == sourceFilterType) {
                instance_event = model;
            }
        }
    }

    public void restoreFromModel(SourceFilterListModel.SourceFilterType sourceFilterType, RecPageFilterModel model) {
        synchronized (RecPageFilterModel.class) {
            if (SourceFilterListModel.SourceFilterType.CAMERALIST == sourceFilterType) {
                instance = model;
            } else if (SourceFilterListModel.SourceFilterType.RECLIST == sourceFilterType) {
                instance_event = model;
            }
        }
    }

    //cameras
    public boolean isAnyCamera() {
        return isAnyCamera;
    }

    /**
     * Setting true reloads the camera list for PLAYBACK privilege and marks every camera checked,
     * which also covers a cached list that getFilteredCameraList returns without re-marking.
     * Setting false changes only the flag.
     */
    public void setAnyCamera(boolean isAnyCamera) {
        if (this.isAnyCamera != isAnyCamera) {
            this.isAnyCamera = isAnyCamera;
        }
        if (isAnyCamera) {
            List<CamModel> allCameris = getFilteredCameraList(CamDefine.CamPrivilege.PLAYBACK);
            for (CamModel camera : allCameris) {
                camera.setChecked(true);
            }
        }
    }

    /**
     * Returns the cached list when it is non-empty, without applying reqMask again; otherwise
     * builds it from the source type and keeps only cameras whose privilege contains every bit of
     * reqMask.ordinal(). An empty result is rebuilt on the next call.
     */
    public List<CamModel> getFilteredCameraList(CamDefine.CamPrivilege reqMask) {
        if (filteredCameraList.size() != 0) {
            return filteredCameraList;
        }
        final CameraDataManager dataManager = CameraDataManager.getInstance();
        List<CamModel> cameraList = new ArrayList<>();
        switch (getSourceType()) {
            case ALL:
                // For ALL the manager's list is taken as is; the copy made below becomes the
                // cache, so later edits of the cache act on that copy.
                filteredCameraList = dataManager.getCameraList();
                break;
            case SERVER:
                for (CamModel cameraModel : dataManager.getCameraList()) {
                    if (cameraModel.getOwnerDsId() != ownerDsId) {
                        continue;
                    }
                    filteredCameraList.add(cameraModel);
                }
                break;
            case GROUP:
                // A missing group or a null id array leaves the list empty. Cameras are added in
                // the group's id order, ids with no matching camera are skipped, and each id adds
                // at most one camera.
                final GroupModel groupModel = GroupListModel.getInstance().getGroupMap().get(groupId);
                if (groupModel != null) {
                    int[] ids = groupModel.getCameraIds();
                    if (ids != null) {
                        for (int camId : ids) {
                            for (CamModel cameraModel : dataManager.getCameraList()) {
                                if (cameraModel.getId() != camId) {
                                    continue;
                                }
                                filteredCameraList.add(cameraModel);
                                break;
                            }
                        }
                    }
                }
                break;
        }

        // Removal happens on a copy while the original is iterated, because removing from the list
        // being iterated would throw ConcurrentModificationException. Example: with
        // reqMask.ordinal() 3, privilege 7 passes (7 & 3 = 3) and is marked checked, while
        // privilege 5 fails (5 & 3 = 1) and is dropped.
        List<CamModel> newList =  (List<CamModel>) ((ArrayList)filteredCameraList).clone();
        for (CamModel camModel : filteredCameraList) {
            if ((camModel.getPrivilege() & reqMask.ordinal()) != reqMask.ordinal()) {
                newList.remove(camModel);
            } else {
                camModel.setChecked(true);
            }
        }
        filteredCameraList = newList;

        return filteredCameraList;
    }

    /**
     * Appends to the current list rather than replacing it, adding only cameras whose privilege
     * has the bit of value 2 set, then posts FILTERED_CAMERAS; call resetFilteredCameraList first
     * to replace the selection.
     */
    public void setFilteredCameraList(List<CamModel> filteredCameras) {
        for (CamModel camModel : filteredCameras) {
            if ((camModel.getPrivilege() & 2) == 2) {
                filteredCameraList.add(camModel);
            }
        }
        BusProvider.getInstance().post(EventType.FILTERED_CAMERAS);
    }

    public void addFilteredCamera(CamModel filteredCamera) {
        filteredCameraList.add(filteredCamera);
        BusProvider.getInstance().post(EventType.FILTERED_CAMERAS);
    }

    /**
     * index must lie within the current list, since List.set throws otherwise.
     */
    public void setFilteredCamera(int index, CamModel filteredCamera) {
        filteredCameraList.set(index, filteredCamera);
        BusProvider.getInstance().post(EventType.FILTERED_CAMERAS);
    }

    /**
     * Clearing makes the next getFilteredCameraList rebuild from the source; pass false to skip
     * the FILTERED_CAMERAS post.
     */
    public void resetFilteredCameraList(boolean post) {
        filteredCameraList.clear();
        if (post) {
            BusProvider.getInstance().post(EventType.FILTERED_CAMERAS);
        }
    }

    public void resetFilteredCameraList() {
        resetFilteredCameraList(true);
    }

    //rec mode
    public boolean isAnyRecMode() {
        return isAnyRecMode;
    }

    public void setAnyRecMode(boolean isAnyRecMode) {
        if (this.isAnyRecMode != isAnyRecMode) {
            this.isAnyRecMode = isAnyRecMode;
        }
    }

    /**
     * A null or empty list is rebuilt with the default modes, all checked, so clearRecModeList
     * followed by a get restores every mode and posts REC_MODE.
     */
    public List<RecPageModeFilterModel> getRecModeList() {
        if (recModeList == null || recModeList.size() == 0) {
            resetRecModeList();
        }
        return recModeList;
    }

    public void setRecModeList(List<RecPageModeFilterModel> requestModes) {
        recModeList = requestModes;
        BusProvider.getInstance().post(EventType.REC_MODE);
    }

    /**
     * Builds the mode entries in display order, each checked; the advanced continuous, external,
     * action rule and custom event entries appear only when SVSPkgVersionUtils reports the
     * capability. REC_MODE is posted at the end.
     */
    public void resetRecModeList() {
        recModeList = new ArrayList<>();
        //Advance continuous recording Mode
        if (SVSPkgVersionUtils.INSTANCE.isSupportAdvContRec()) {
            RecPageModeFilterModel adv_cont_recode_item = new RecPageModeFilterModel();
            adv_cont_recode_item.setRecModeId(9);
            adv_cont_recode_item.setNameResId(R.string.advanced_continuous_recording);
            adv_cont_recode_item.setChecked(true);
            recModeList.add(adv_cont_recode_item);
        }
        //External Event
        if (!SVSPkgVersionUtils.INSTANCE.isExternalRecordingDeprecated()) {
            RecPageModeFilterModel externalEventItem = new RecPageModeFilterModel();
            externalEventItem.setRecModeId(4);
            externalEventItem.setNameResId(R.string.camera_external_recording);
            externalEventItem.setChecked(true);
            recModeList.add(externalEventItem);
        }
        //Motion Detection
        RecPageModeFilterModel motion_detection_item = new RecPageModeFilterModel();
        motion_detection_item.setRecModeId(1);
        motion_detection_item.setNameResId(R.string.camera_motion_detection);
        motion_detection_item.setChecked(true);
        recModeList.add(motion_detection_item);
        //Manual recording
        RecPageModeFilterModel manu_record_item = new RecPageModeFilterModel();
        manu_record_item.setRecModeId(3);
        manu_record_item.setNameResId(R.string.camera_manual_recording_header);
        manu_record_item.setChecked(true);
        recModeList.add(manu_record_item);
        //Edge Recording
        RecPageModeFilterModel edage_record_item = new RecPageModeFilterModel();
        edage_record_item.setRecModeId(6);
        edage_record_item.setNameResId(R.string.camera_edge_recording);
        edage_record_item.setChecked(true);
        recModeList.add(edage_record_item);
        //Action Rule
        if (SVSPkgVersionUtils.INSTANCE.isSupportActionRuleRec()) {
            RecPageModeFilterModel action_rule_item = new RecPageModeFilterModel();
            action_rule_item.setRecModeId(8);
            action_rule_item.setNameResId(R.string.camera_action_rule_recording);
            action_rule_item.setChecked(true);
            recModeList.add(action_rule_item);
        }
        final RecPageModeFilterModel custom_item = new RecPageModeFilterModel();
        custom_item.setRecModeId(2);
        custom_item.setNameResId(R.string.camera_custom_recording_num);
        custom_item.setChecked(true);
        recModeList.add(custom_item);

        if (SVSPkgVersionUtils.INSTANCE.isSupportCustomEvent()) {
            //Custom Event
            final RecPageModeFilterModel schedule_item = new RecPageModeFilterModel();
            schedule_item.setRecModeId(7);
            schedule_item.setNameResId(R.string.camera_custom_recording_num);
            schedule_item.setChecked(true);
            recModeList.add(schedule_item);
        }

        BusProvider.getInstance().post(EventType.REC_MODE);
    }

    /**
     * Empties the list in place without posting; the next getRecModeList refills it.
     */
    public void clearRecModeList() {
        if (recModeList != null) {
            recModeList.clear();
        }
    }

    //time
    public boolean isAnyTimeFrom() {
        return isAnyTimeFrom;
    }

    /**
     * Posts only on a real change, and clears timeFrom so a stale bound is not kept after the flag
     * is toggled.
     */
    public void setAnyTimeFrom(boolean isAnyTimeFrom) {
        if (this.isAnyTimeFrom != isAnyTimeFrom) {
            this.isAnyTimeFrom = isAnyTimeFrom;
            timeFrom = null;
            BusProvider.getInstance().post(EventType.IS_ANY_TIME_FROM);
        }
    }

    public Date getTimeFrom() {
        return timeFrom;
    }

    /**
     * Compares by reference, so an equal but distinct Date still replaces the value and posts
     * TIME_FROM; the any-flag is not touched.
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
            timeTo = null;
            BusProvider.getInstance().post(EventType.IS_ANY_TIME_TO);
        }
    }

    public Date getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(Date timeTo) {
        if (this.timeTo != timeTo) {
            this.timeTo = timeTo;
            BusProvider.getInstance().post(EventType.TIME_TO);
        }
    }

    boolean isAnyDate() {
        return isAnyDate;
    }
    /**
     * The chained assignment nulls both dateFrom and dateTo; no event is posted for the date, hour
     * or weekday criteria.
     */
    void setAnyDate(boolean isAnyDate) {
        if (this.isAnyDate != isAnyDate) {
            this.isAnyDate = isAnyDate;
            dateFrom =
            dateTo = null;
        }
    }
    boolean isAnyHour() {
        return isAnyHour;
    }
    void setAnyHour(boolean isAnyHour) {
        if (this.isAnyHour != isAnyHour) {
            this.isAnyHour = isAnyHour;
            hourFrom =
            hourTo = null;
        }
    }
    boolean isAnyWeekday() { return isAnyWeekday; }
    void setAnyWeekday(boolean isAnyWeekday) {
        if (this.isAnyWeekday != isAnyWeekday) {
            this.isAnyWeekday = isAnyWeekday;
            weekdayChecked = null;
        }
    }
    Date getDateFrom() { return dateFrom; }
    void setDateFrom(Date date) {
        if (this.dateFrom != date) {
            this.dateFrom = date;
        }
    }
    Date getDateTo() { return dateTo; }
    void setDateTo(Date date) {
        if (this.dateTo != date) {
            this.dateTo = date;
        }
    }

    Date getHourFrom() { return hourFrom; }
    void setHourFrom(Date date) {
        if (this.hourFrom != date) {
            this.hourFrom = date;
        }
    }
    Date getHourTo() { return hourTo; }
    void setHourTo(Date date) {
        if (this.hourTo != date) {
            this.hourTo = date;
        }
    }
    ArrayList<Integer> getWeekdayChecked() { return weekdayChecked; }
    /**
     * weekdayChecked must not be null, because equals is called on it; a list equal to the stored
     * one keeps the stored reference.
     */
    void setWeekdayChecked(ArrayList<Integer> weekdayChecked) {
        if (!weekdayChecked.equals(this.weekdayChecked)) {
            this.weekdayChecked = weekdayChecked;
        }
    }

    public int getLocked() {
        return locked;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    private static RecPageFilterModel instance = null;
    private static RecPageFilterModel instance_event = null;
    /**
     * Creates both instances on first use. Any type other than CAMERALIST returns the recording
     * instance, and while its source is ALL it is pointed at the default server, which switches
     * its source to SERVER and posts FILTER_SERVER. Example: with CMS disabled, a fresh recording
     * instance gets ownerDsId 0 and source SERVER, so later calls skip this step.
     */
    public static RecPageFilterModel getInstance(SourceFilterListModel.SourceFilterType sourceFilterType){
        if (instance == null) {
            synchronized (RecPageFilterModel.class) {
                if (instance == null) {
                    instance = new RecPageFilterModel();
                }
            }
        }

        if (instance_event == null) {
            synchronized (RecPageFilterModel.class) {
                if (instance_event == null) {
                    instance_event = new RecPageFilterModel();
                }
            }
        }

        switch (sourceFilterType) {
            case CAMERALIST:
                return instance;
            default:
                if (instance_event.getSourceType() == Common.SourceType.ALL) {
                    instance_event.setOwnerDsId(getDefaultServerId());
                }
                return instance_event;
        }
    }
}
