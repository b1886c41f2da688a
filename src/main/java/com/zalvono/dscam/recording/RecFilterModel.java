/*
 * Holds the filter settings for two lists, the camera list and the recordings list, as two shared
 * instances that getInstance creates on first use and picks by a SourceFilterListModel type. The
 * source settings (all cameras, one server or one group) decide which cameras
 * getFilteredCameraList builds and caches. Rec mode, time range and lock settings narrow the
 * recordings. Many setters post an EventType on the BusProvider bus so listeners can react.
 * isFiltered and isTheSameValue compare values against the defaults or against another model.
 * clone gives a copy that can be edited apart from a shared instance, and setFilterModel or
 * restoreFromModel put a given model in place of a shared one.
 */
package com.zalvono.dscam.recording;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.BasicModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.GroupListModel;
import com.zalvono.dscam.models.GroupModel;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class RecFilterModel extends BasicModel implements Cloneable {
    /**
     * Shared filter for the camera list (CAMERALIST); getInstance creates it, and reset,
     * setFilterModel and restoreFromModel replace it.
     */
    private static RecFilterModel instance = null;
    /**
     * Shared filter for the recordings list, returned by getInstance for RECLIST and for any other
     * type.
     */
    private static RecFilterModel instance_event = null;

    private Common.CameraStatus camStatus = Common.CameraStatus.NORMAL;
    private boolean isAnyCamStatus = true;
    private String strKeyword;
    private Common.SourceType sourceType = Common.SourceType.ALL;
    /**
     * 0 counts as the default in isRecFilterDefaultValue; setOwnerDsId also switches sourceType to
     * SERVER.
     */
    private int ownerDsId = 0;
    /**
     * Read only when sourceType is GROUP, where getFilteredCameraList looks it up in the
     * GroupListModel group map.
     */
    private int groupId;

    private boolean isAnyCamera = true;
    /**
     * Acts as a cache: getFilteredCameraList rebuilds it only while it is empty, so
     * resetFilteredCameraList is what forces a rebuild after the source changes.
     */
    private List<CamModel> filteredCameraList = new ArrayList<>();

    /**
     * Null until getRecModeList or resetRecModeList fills it; clone keeps a null list null.
     */
    private List<RecModeFilterModel> recModeList;
    private boolean isAnyRecMode = true;

    private boolean isAnyTimeFrom = true;
    private Date timeFrom = null;
    private boolean isAnyTimeTo = true;
    private Date timeTo = null;

    /**
     * Holds a LockStatus ordinal, which follows declaration order: 0 for LS_ANY, 1 for
     * LS_UNLOCKED, 2 for LS_LOCKED.
     */
    private int locked = LockStatus.LS_ANY.ordinal();

    /**
     * Posted on the BusProvider bus by the setters below, each naming the part of the filter that
     * changed.
     */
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
    }

    public enum LockStatus {
        LS_ANY,
        LS_UNLOCKED,
        LS_LOCKED
    }

    @Override
    public RecFilterModel clone() throws CloneNotSupportedException {
        // super.clone copies field references, so both models would share the same list objects.
        // Fresh ArrayLists let the copy add or remove cameras and rec modes without touching this
        // model, but the CamModel and RecModeFilterModel elements stay shared.
        RecFilterModel model = (RecFilterModel) super.clone();
        model.filteredCameraList = new ArrayList<>(filteredCameraList);
        if (recModeList != null) {
            model.recModeList = new ArrayList<>(recModeList);
        }
        return model;
    }

    /**
     * True when the part of the filter tied to the given list differs from its defaults; any type
     * other than RECLIST or CAMERALIST reports false.
     */
    public boolean isFiltered(SourceFilterListModel.SourceFilterType type) {
        if(SourceFilterListModel.SourceFilterType.RECLIST == type) {
            return !isRecFilterDefaultValue();
        } else if(SourceFilterListModel.SourceFilterType.CAMERALIST == type) {
            return !isCamFilterDefaultValue();
        } else {
            return false;
        }
    }

    /**
     * Only these six values count. The contents of the rec mode list, the group id and the source
     * type are not checked, so unticking modes while isAnyRecMode stays true still reads as
     * default.
     */
    private boolean isRecFilterDefaultValue() {
        return ownerDsId == 0 &&
                locked == LockStatus.LS_ANY.ordinal() &&
                isAnyTimeFrom &&
                isAnyTimeTo &&
                isAnyCamera &&
                isAnyRecMode;
    }

    /**
     * Needs the keyword to be null or empty, any camera status, and the ALL source; owner and
     * group ids are not consulted.
     */
    private boolean isCamFilterDefaultValue() {
        return (this.strKeyword == null || this.strKeyword.isEmpty()) &&
                isAnyCamStatus &&
                Common.SourceType.ALL == sourceType;
    }

    /**
     * Compares only camera-list fields, including camStatus and the owner and group ids, which the
     * defaults check ignores. The keyword uses Objects.equals, so two nulls match. Any other type
     * returns false, even for identical models.
     */
    public boolean isTheSameValue(SourceFilterListModel.SourceFilterType type, RecFilterModel theOtherModel) {
        if(SourceFilterListModel.SourceFilterType.CAMERALIST == type) {
            return
                    isAnyCamStatus  == theOtherModel.isAnyCamStatus() &&
                    camStatus       == theOtherModel.getCamStatus() &&
                    Objects.equals(strKeyword, theOtherModel.getKeyword()) &&
                    sourceType      == theOtherModel.getSourceType() &&
                    (
                        ownerDsId   == theOtherModel.getOwnerDsId() &&
                        groupId     == theOtherModel.getGroupId()
                    );
        }
        return false;
    }

    public void setKeyword(String strKeyword) {
        this.strKeyword = strKeyword;
    }

    public String getKeyword() {
        return this.strKeyword;
    }

    public void setCamStatus(Common.CameraStatus status) {
        this.camStatus = status;
    }

    public Common.CameraStatus getCamStatus() {
        return this.camStatus;
    }

    public boolean isAnyCamStatus() {
        return this.isAnyCamStatus;
    }

    public void setAnyCamStatus(boolean anyCamStatus) {
        if (this.isAnyCamStatus != anyCamStatus) {
            this.isAnyCamStatus = anyCamStatus;
        }
    }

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
     * Also switches the source to SERVER and posts FILTER_SERVER, so calling it after setGroupId
     * moves the filter off the group while groupId keeps its old value. The cached camera list is
     * not cleared here.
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
     * Also switches the source to GROUP and posts FILTER_GROUP; ownerDsId keeps its old value and
     * the cached camera list is not cleared.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
        this.sourceType = Common.SourceType.GROUP;
        BusProvider.getInstance().post(EventType.FILTER_GROUP);
    }

    // Reset one of camera list and recordings list object
    public void reset(SourceFilterListModel.SourceFilterType type) {
        // Builds a fresh model in place of the shared one. Callers still holding the old instance
        // keep reading its values until they call getInstance again.
        synchronized (RecFilterModel.class) {
            if (SourceFilterListModel.SourceFilterType.CAMERALIST == type) {
                instance = new RecFilterModel();
            } else if (SourceFilterListModel.SourceFilterType.RECLIST == type) {
                instance_event = new RecFilterModel();
            }
        }
    }

    // Replace the requested object (camera list or recording list) with the given model
    public void setFilterModel(SourceFilterListModel.SourceFilterType type, RecFilterModel theOtherModel) {
        synchronized (RecFilterModel.class) {
            if (SourceFilterListModel.SourceFilterType.CAMERALIST == type) {
                instance = theOtherModel;
            } else if (SourceFilterListModel.SourceFilterType.RECLIST == type) {
                instance_event = theOtherModel;
            }
        }
    }

    /**
     * Does the same swap as setFilterModel. The given model becomes the shared instance itself, so
     * later edits to it change the shared filter.
     */
    public void restoreFromModel(SourceFilterListModel.SourceFilterType type, RecFilterModel theOtherModel) {
        synchronized (RecFilterModel.class) {
            if (SourceFilterListModel.SourceFilterType.CAMERALIST == type) {
                instance = theOtherModel;
            } else if (SourceFilterListModel.SourceFilterType.RECLIST == type) {
                instance_event = theOtherModel;
            }
        }
    }

    public boolean isAnyCamera() {
        return isAnyCamera;
    }

    /**
     * Turning it on builds or reuses the playback-privileged camera list and ticks every camera in
     * it; turning it off leaves each camera's checked state as it was.
     */
    public void setAnyCamera(boolean anyCamera) {
        if (isAnyCamera != anyCamera) {
            isAnyCamera = anyCamera;
        }
        if (anyCamera) {
            for (CamModel cameraModel : getFilteredCameraList(Common.CameraPriv.CAM_AUTH_PLAYBACK)) {
                cameraModel.setChecked(true);
            }
        }
    }

    /**
     * Returns the cached list whenever it is non-empty, without applying cameraPriv again, so a
     * different privilege only takes effect after resetFilteredCameraList. Otherwise it fills the
     * list from the source type, drops the cameras that lack the privilege and ticks the rest.
     */
    public List<CamModel> getFilteredCameraList(Common.CameraPriv cameraPriv) {
        if (filteredCameraList.size() != 0) {
            return filteredCameraList;
        }

        CameraDataManager manager = CameraDataManager.getInstance();
        List<CamModel> fullCameraList = new ArrayList<>();

        switch (getSourceType()) {
            case ALL:
                fullCameraList = manager.getCameraList();
                // For ALL, the field briefly points at the manager's own list. The clone below
                // replaces it before returning, so later clear or add calls work on a copy.
                filteredCameraList = fullCameraList;
                break;
            case SERVER:
                fullCameraList = manager.getCameraList();
                for (CamModel cm : fullCameraList) {
                    // Keeps cameras whose owner id matches exactly; with ownerDsId 0, only cameras
                    // reporting owner 0 stay.
                    if (cm.getOwnerDsId() == ownerDsId) {
                        filteredCameraList.add(cm);
                    }
                }
                break;
            case GROUP:
                // A missing group or a null id array leaves the list empty, so every later call
                // tries the build again.
                GroupModel group = GroupListModel.getInstance().getGroupMap().get(groupId);
                if (group != null) {
                    int[] cameraIds = group.getCameraIds();
                    if (cameraIds != null) {
                        // The result follows the group's id order. An id with no matching camera
                        // is skipped, and a repeated id adds that camera twice.
                        for (int id : cameraIds) {
                            for (CamModel cm : manager.getCameraList()) {
                                if (cm.getId() == id) {
                                    filteredCameraList.add(cm);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        // check privilege & removes unprivileged cameraModels from clone list
        List<CamModel> cameraModelCloneList = (ArrayList<CamModel>)((ArrayList<CamModel>) filteredCameraList).clone();
        for (CamModel cameraModel : filteredCameraList) {

            // The enum ordinal serves as a bit mask, and every bit of it must be set in the
            // camera's privilege. For a mask of 2, privilege 3 passes (3 & 2 = 2) and privilege 4
            // fails (4 & 2 = 0).
            if ((cameraModel.getPrivilege() & cameraPriv.ordinal()) != cameraPriv.ordinal()) {
                cameraModelCloneList.remove(cameraModel);
                continue;
            }

            // select all cameraModels
            cameraModel.setChecked(true);
        }

        // The ticks were set on the same CamModel objects the source list holds. If nothing
        // passed, the list is empty and the next call rebuilds it.
        filteredCameraList = cameraModelCloneList;

        return filteredCameraList;
    }

    /**
     * Appends to the current list rather than replacing it, so a caller that wants a new selection
     * clears it first with resetFilteredCameraList. FILTERED_CAMERAS is posted even when no camera
     * passed.
     */
    public void setFilteredCameraList(List<CamModel> filteredCameraList) {
        for (CamModel cameraModel : filteredCameraList) {
            // Only keep cameras with privilege bit 2 set
            if ((cameraModel.getPrivilege() & 2) == 2) {
                this.filteredCameraList.add(cameraModel);
            }
        }
        BusProvider.getInstance().post(EventType.FILTERED_CAMERAS);
    }

    /**
     * Adds with no privilege or duplicate check.
     */
    public void addFilteredCamera(CamModel filteredCamera) {
        this.filteredCameraList.add(filteredCamera);
        BusProvider.getInstance().post(EventType.FILTERED_CAMERAS);
    }

    public void setFilteredCamera(int index, CamModel filteredCamera) {
        // List.set throws IndexOutOfBoundsException for an index outside 0 to size-1, and then no
        // event is posted.
        this.filteredCameraList.set(index, filteredCamera);
        BusProvider.getInstance().post(EventType.FILTERED_CAMERAS);
    }

    public void resetFilteredCameraList(boolean needPost) {
        // An empty list makes the next getFilteredCameraList rebuild from the current source
        // settings.
        filteredCameraList.clear();
        if(needPost) {
            BusProvider.getInstance().post(EventType.FILTERED_CAMERAS);
        }
    }
    // default: true
    public void resetFilteredCameraList() {
        resetFilteredCameraList(true);
    }

    public boolean isAnyRecMode() {
        return isAnyRecMode;
    }

    public void setAnyRecMode(boolean anyRecMode) {
        if (this.isAnyRecMode != anyRecMode) {
            this.isAnyRecMode = anyRecMode;
        }
    }

    public List<RecModeFilterModel> getRecModeList() {
        // A null or empty list is rebuilt with the defaults, all ticked, and REC_MODE is posted
        // from inside this getter. Calling clearRecModeList and then this method therefore
        // restores every mode.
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
     * Builds the ids in the order 9, 4, 1, 3, 6, 8, 2, 7. Ids 1, 3, 6 and 2 are always present and
     * the others depend on the package version checks, so the list holds four to eight entries,
     * each ticked.
     */
    public void resetRecModeList() {
        recModeList = new ArrayList<>();
        RecModeFilterModel mModel;
        if (PackageVersionUtils.supportAdvContRec()) {
            mModel = new RecModeFilterModel();
            mModel.setRecModeId(9);
            mModel.setNameResId(R.string.advanced_continuous_recording);
            mModel.setChecked(true);
            recModeList.add(mModel);
        }

        if (!SVSPkgVersionUtils.INSTANCE.isExternalRecordingDeprecated()){
            mModel = new RecModeFilterModel();
            mModel.setRecModeId(4);
            mModel.setNameResId(R.string.camera_external_recording);
            mModel.setChecked(true);
            recModeList.add(mModel);
        }

        mModel = new RecModeFilterModel();
        mModel.setRecModeId(1);
        mModel.setNameResId(R.string.camera_motion_detection);
        mModel.setChecked(true);
        recModeList.add(mModel);

        mModel = new RecModeFilterModel();
        mModel.setRecModeId(3);
        mModel.setNameResId(R.string.camera_manual_recording_header);
        mModel.setChecked(true);
        recModeList.add(mModel);

        mModel = new RecModeFilterModel();
        mModel.setRecModeId(6);
        mModel.setNameResId(R.string.camera_edge_recording);
        mModel.setChecked(true);
        recModeList.add(mModel);

        if (PackageVersionUtils.supportActionRuleRec()) {
            mModel = new RecModeFilterModel();
            mModel.setRecModeId(8);
            mModel.setNameResId(R.string.camera_action_rule_recording);
            mModel.setChecked(true);
            recModeList.add(mModel);
        }

        mModel = new RecModeFilterModel();
        mModel.setRecModeId(2);
        mModel.setNameResId(R.string.camera_custom_recording_num);
        mModel.setChecked(true);
        recModeList.add(mModel);

        if (PackageVersionUtils.supportCustomEvent()) {
            mModel = new RecModeFilterModel();
            mModel.setRecModeId(7);
            // Ids 2 and 7 share the same name resource.
            mModel.setNameResId(R.string.camera_custom_recording_num);
            mModel.setChecked(true);
            recModeList.add(mModel);
        }

        BusProvider.getInstance().post(EventType.REC_MODE);
    }

    /**
     * Leaves a null list null; the next getRecModeList refills it.
     */
    public void clearRecModeList() {
        if (recModeList != null) {
            recModeList.clear();
        }
    }

    public boolean isAnyTimeFrom() {
        return isAnyTimeFrom;
    }

    public void setAnyTimeFrom(boolean anyTimeFrom) {
        // Only a real change of the flag drops any stored start date and posts. Set the date with
        // setTimeFrom after this call, not before.
        if (isAnyTimeFrom != anyTimeFrom) {
            isAnyTimeFrom = anyTimeFrom;
            timeFrom = null;

            BusProvider.getInstance().post(EventType.IS_ANY_TIME_FROM);
        }
    }

    public Date getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(Date timeFrom) {
        // Compares by reference. A new Date with the same time still counts as a change and posts
        // TIME_FROM, while passing the same object again does nothing.
        if (this.timeFrom != timeFrom) {
            this.timeFrom = timeFrom;
            BusProvider.getInstance().post(EventType.TIME_FROM);
        }
    }

    public boolean isAnyTimeTo() {
        return isAnyTimeTo;
    }

    public void setAnyTimeTo(boolean anyTimeTo) {
        // Only a real change of the flag drops any stored end date and posts, so setTimeTo belongs
        // after this call.
        if (isAnyTimeTo != anyTimeTo) {
            isAnyTimeTo = anyTimeTo;
            timeTo = null;

            BusProvider.getInstance().post(EventType.IS_ANY_TIME_TO);
        }
    }

    public Date getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(Date timeTo) {
        // Compares by reference, like setTimeFrom, so an equal but distinct Date still posts
        // TIME_TO.
        if (this.timeTo != timeTo) {
            this.timeTo = timeTo;
            BusProvider.getInstance().post(EventType.TIME_TO);
        }
    }

    public int getLocked() {
        return locked;
    }

    /**
     * Takes a LockStatus ordinal with no range check and posts no event.
     */
    public void setLocked(int locked) {
        this.locked = locked;
    }

    /**
     * Creates both shared models on first use with double-checked locking, then returns the one
     * for the type. CAMERALIST gets instance; RECLIST and every other type get instance_event.
     */
    public static RecFilterModel getInstance(SourceFilterListModel.SourceFilterType type) {
        if (instance == null) {
            synchronized (RecFilterModel.class) {
                if (instance == null) {
                    instance = new RecFilterModel();
                }
            }
        }

        if (instance_event == null) {
            synchronized (RecFilterModel.class) {
                if (instance_event == null) {
                    instance_event = new RecFilterModel();
                }
            }
        }

        switch (type) {
            case CAMERALIST:
                return instance;
            case RECLIST:
            default:
                // setOwnerDsId also sets the source to SERVER and posts FILTER_SERVER. A
                // recordings filter of type ALL therefore comes back as SERVER with owner 0, and
                // this branch is skipped on later calls.
                if(instance_event.getSourceType() == Common.SourceType.ALL) {
                    instance_event.setOwnerDsId(0);
                }
                return instance_event;
        }
    }

}
