/*
 * Keeps a process-wide index of camera models keyed by camera id, plus per-server stream keys, and
 * answers list, lookup and filter queries over them. Loaders push cameras in through the update
 * and replace methods. getFilteredCamList then takes one server's cameras from the private
 * CameraIndex grouping and applies the source, keyword and status filters read from the
 * camera-list RecPageFilterModel. Stream keys are cached per server id and refetched through
 * GetStmKeyTask when missing or older than thirty minutes. Query, edit-mode and total values are
 * plain flags held alongside for the list screen.
 */
package com.zalvono.dscam.models;

import static com.zalvono.svslib.core.util.SVSNetworkUtilsKt.isValidHost;
import static com.zalvono.svslib.core.util.SVSNetworkUtilsKt.isValidPort;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.misc.Common.SourceType;
import com.zalvono.dscam.recording.RecPageFilterModel;
import com.zalvono.dscam.tasks.camera.GetStmKeyTask;
import com.zalvono.svslib.core.define.CamDefine.CamStatus;
import com.zalvono.svslib.core.define.CamDefine.LegacyCamStatus;
import com.zalvono.svslib.core.vos.cam.SVSCamListVo.SVSCamsVo.SVSCamVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;

public class CameraDataManager {
    public enum EventType {
        CAMERAS,
        CAMERA_SNAPSHOT,
        CAMERAS_SELECTED,
        EDIT_MODE,
        IS_QUERYING,
    }

    /**
     * Server-reported total set through setTotal; nothing here derives it from the index, so it
     * can differ from the number of cameras held.
     */
    private int mTotal;

    private final CameraIndex mCameras = new CameraIndex();

    /**
     * Stream keys by server id, then camera id; a key under camera id 0 is what getStmKey returns
     * for any camera of that server lacking its own.
     */
    private final HashMap<Integer, HashMap<Integer, String>> mStmKeys = new HashMap<>();

    /**
     * Time in milliseconds when getStmKey last asked for a server's keys, keyed by server id; a
     * missing entry forces a fetch.
     */
    private final SparseArray<Long> mStmkeyUpdateTime = new SparseArray<>();

    /**
     * 1000 * 60 * 30 = 1,800,000 ms; a server's key map older than this is refetched.
     */
    private static final long UPDATE_STM_KEY_INTERVAL_MS = 1000 * 60 * 30L;// 30 minutes

    private static CameraDataManager instance;

    private CameraDataManager() {
    }

    /**
     * Lazily creates the single shared manager on the first call; later calls return the same
     * object.
     */
    public static CameraDataManager getInstance() {
        if (instance == null) {
            synchronized (CameraDataManager.class) {
                if (instance == null) {
                    instance = new CameraDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sorts a copy, so the index itself keeps no order; names compare ignoring case, so "garage"
     * sorts before "Lobby" although plain string order puts uppercase first.
     */
    public ArrayList<CamModel> getCameraList() {
        ArrayList<CamModel> sortedList = new ArrayList<>(mCameras.all());
        sortedList.sort((o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        return sortedList;
    }

    /**
     * A camera qualifies when its privilege shares at least one bit with the mask, not all of
     * them: mask 0b0110 accepts a camera with 0b0010 but rejects one with 0b1000.
     */
    public ArrayList<Integer> getCameraIdListWithPriv(int privilege) {
        ArrayList<Integer> filteredIds = new ArrayList<>();
        for (CamModel camera : mCameras.all()) {
            if ((camera.getPrivilege() & privilege) != 0) {
                filteredIds.add(camera.getId());
            }
        }
        return filteredIds;
    }

    /**
     * Starts from the cached per-server group, so only cameras owned by dsId are tested; each must
     * pass all three filters, which all read the same camera-list filter settings.
     */
    public CameraListModel getFilteredCamList(int dsId) {
        CameraListModel camListModel = new CameraListModel();
        for (CamModel camModel : mCameras.ofDs(dsId)) {
            if (isMatchSource(camModel) && isMatchKeyword(camModel) && isMatchCamStatus(camModel)) {
                camListModel.add(camModel);
            }
        }
        return camListModel;
    }

    /**
     * Linear scan over every camera, unlike getFilteredCamList which uses the cached grouping; an
     * unknown server gives an empty list.
     */
    public ArrayList<Integer> getCamIdListByDS(int dsId) {
        ArrayList<Integer> result = new ArrayList<>();
        for (CamModel camModel : mCameras.all()) {
            if (dsId == camModel.getOwnerDsId()) {
                result.add(camModel.getId());
            }
        }
        return result;
    }

    /**
     * An empty serial never matches, so cameras without a serial are never reported as duplicates;
     * DELETED cameras are skipped as in the host check.
     */
    public boolean isExist(String serial) {
        if (serial.isEmpty()) {
            return false;
        }

        for (CamModel cameraModel : mCameras.all()) {
            if (Objects.equals(cameraModel.getSerialNumber(), serial)
                    && cameraModel.getCamStatus() != CamStatus.DELETED) {
                return true;
            }
        }

        return false;
    }

    /**
     * An invalid host or port returns false before the scan; a match needs the same host string
     * and port on a camera that is not DELETED.
     */
    public boolean isExist(String host, int port) {
        if (!isValidHost(host) || !isValidPort(port)) {
            return false;
        }

        for (CamModel cameraModel : mCameras.all()) {
            // Ignore deleted camera for duplicate host check
            if (Objects.equals(cameraModel.getHost(), host) && (cameraModel.getPort() == port)
                    && cameraModel.getCamStatus() != CamStatus.DELETED) {
                return true;
            }
        }
        return false;
    }

    /**
     * ALL accepts every camera and SERVER compares owner server ids. GROUP looks up the filter's
     * group and checks its stored ids against the camera's camIdOnHost, not its local id. Any
     * other source type, an unknown group or a group without camera ids rejects the camera.
     */
    private boolean isMatchSource(CamModel model) {
        int ownerDsId = model.getOwnerDsId();
        boolean isMatch = false;

        RecPageFilterModel recPageFilterModel = RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.CAMERALIST);
        Common.SourceType sourceType = recPageFilterModel.getSourceType();
        if (SourceType.ALL == sourceType) {
            isMatch = true;
        } else if (SourceType.SERVER == sourceType) {
            isMatch = (ownerDsId == recPageFilterModel.getOwnerDsId());
        } else if (SourceType.GROUP == sourceType) {
            GroupModel groupModel = GroupListModel.getInstance().getGroupMap().get(recPageFilterModel.getGroupId());
            if (groupModel != null && groupModel.getCameraIds() != null) {
                for (int camIdOnHost : groupModel.getCameraIds()) {
                    if (camIdOnHost == model.getCamIdOnHost()) {
                        isMatch = true;
                        break;
                    }
                }
            }
        }

        return isMatch;
    }

    /**
     * Ids with no camera in the index are dropped silently, so the result can be shorter than the
     * input; order follows the input list.
     */
    public ArrayList<CamModel> getCamListByIdList(ArrayList<Integer> camIdList) {
        ArrayList<CamModel> camList = new ArrayList<>();
        for (int camId : camIdList) {
            CamModel cam = getCameraById(camId);
            if (cam != null) {
                camList.add(cam);
            }
        }
        return camList;
    }

    private boolean isMatchKeyword(CamModel model) {
        RecPageFilterModel recPageFilterModel = RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.CAMERALIST);
        String pattern = recPageFilterModel.getKeyword();
        try {
            return TextUtils.isEmpty(pattern) || StringUtils.containsIgnoreCase(model.getName(), pattern)
                    || StringUtils.containsIgnoreCase(model.getHost(), pattern)
                    || StringUtils.containsIgnoreCase(model.getVendor(), pattern)
                    || StringUtils.containsIgnoreCase(model.getDeviceModel(), pattern)
                    || Pattern.compile(pattern).matcher(model.getHost()).matches();
        } catch (PatternSyntaxException e) {
            // A keyword that is not a valid regex and matched no field rejects the camera instead
            // of throwing.
            return false;
        }
    }

    /**
     * When the filter accepts any status every camera passes. Otherwise DISCONNECTED also takes
     * UNAUTHORIZED cameras, OTHERS takes every status outside NORMAL, DISCONNECTED, UNAUTHORIZED,
     * DISABLED and DELETED, and any other filter needs an exact match.
     */
    private boolean isMatchCamStatus(CamModel model) {
        boolean isMatch = false;

        RecPageFilterModel recPageFilterModel = RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.CAMERALIST);
        if (recPageFilterModel.isAnyCamStatus()) {
            isMatch = true;
        } else {
            LegacyCamStatus status = model.getStatus();
            LegacyCamStatus filterStatus = recPageFilterModel.getCamStatus();
            if (LegacyCamStatus.DISCONNECTED == filterStatus) {
                isMatch = (LegacyCamStatus.DISCONNECTED == status
                        || LegacyCamStatus.UNAUTHORIZED == status);
            } else if (LegacyCamStatus.OTHERS == filterStatus) {
                isMatch = (LegacyCamStatus.NORMAL != status
                        && LegacyCamStatus.DISCONNECTED != status
                        && LegacyCamStatus.UNAUTHORIZED != status
                        && LegacyCamStatus.DISABLED != status
                        && LegacyCamStatus.DELETED != status);
            } else {
                isMatch = (filterStatus == status);
            }
        }

        return isMatch;
    }

    /**
     * A camera counts as busy when its legacy status is SETTING or STOPPING or it reports a
     * transient state; isAnyCamStatusExecuting is true exactly when this list is non-empty.
     */
    public List<Integer> getExecutingCameras() {
        List<Integer> list = new ArrayList<>();
        for (CamModel camModel : mCameras.all()) {
            LegacyCamStatus camStatus = camModel.getStatus();
            if (LegacyCamStatus.SETTING == camStatus || LegacyCamStatus.STOPPING == camStatus || camModel.isTransientState()) {
                list.add(camModel.getId());
            }
        }
        return list;
    }

    public boolean isAnyCamStatusExecuting() {
        List<Integer> list = getExecutingCameras();
        return !list.isEmpty();
    }

    /**
     * Each value object becomes a new CamModel stored by id, so an existing camera with the same
     * id is replaced, while cameras absent from the array stay in the index.
     */
    public void updateCameraList(SVSCamVo[] cameras) {
        for (SVSCamVo camera : cameras) {
            CamModel model = new CamModel(camera);
            mCameras.put(model);
        }
    }

    public void updateCameraModels(List<CamModel> cameras) {
        for (CamModel camera : cameras) {
            mCameras.put(camera);
        }
    }

    /**
     * Removing an unknown id does nothing; like every index change it discards the cached
     * per-server grouping.
     */
    public void removeCamera(int id) {
        mCameras.remove(id);
    }

    /**
     * Removal runs first, so an id present both in ids and in cameras ends up holding the new
     * model instead of being deleted.
     */
    public void replaceCameras(Collection<Integer> ids, SVSCamVo[] cameras) {
        for (Integer id : ids) {
            mCameras.remove(id);
        }
        updateCameraList(cameras);
    }

    /**
     * Every camera owned by dsId is dropped before the new ones are stored, making this a full
     * per-server swap; its stream keys go too, so the next getStmKey for dsId finds no map and
     * fetches again.
     */
    public void replaceServerCameras(int dsId, List<CamModel> camModels) {
        mCameras.removeOfDs(dsId);
        mStmKeys.remove(dsId);

        for (CamModel camModel : camModels) {
            mCameras.put(camModel);
        }
    }

    /**
     * Clears cameras and stream keys; the fetch times stay, but a missing key map alone still
     * makes getStmKey fetch.
     */
    public void resetCameraList() {
        mCameras.clear();
        mStmKeys.clear();
    }

    public int getTotal() {
        return mTotal;
    }

    /** Busy and edit-mode flags of the older camera list screen (EventType IS_QUERYING, EDIT_MODE). */
    private boolean mQuerying, mInEditMode;

    public boolean isQuerying() {
        return mQuerying;
    }

    public void setQuerying(boolean querying) {
        mQuerying = querying;
    }

    public boolean isInEditMode() {
        return mInEditMode;
    }

    public void setInEditMode(boolean inEditMode) {
        mInEditMode = inEditMode;
    }

    public void setTotal(int total) {
        mTotal = total;
    }

    public CamModel getCameraById(int id) {
        return mCameras.byId(id);
    }

    /**
     * A recordDsId of 0 means camId is a local camera id; otherwise the camera is found by owner
     * server and its id on that recording server, returning the first hit in HashMap order or
     * null.
     */
    public CamModel getCameraByIdOnRec(int recordDsId, int camId) {
        if (recordDsId == 0) {
            return getCameraById(camId);
        }
        //find camId on rec in a record ds scope
        for (CamModel camModel : mCameras.all()) {
            if (camModel.getOwnerDsId() == recordDsId && camModel.getCamIdOnRecServer() == camId) {
                return camModel;
            }
        }
        return null;
    }

    /**
     * Collects distinct owner server ids in a set, then sorts them ascending, e.g. owners 5, 2, 5
     * give [2, 5].
     */
    public List<Integer> getCameraSortedAllDsIdList() {
        Set<Integer> dsIds = new HashSet<>();
        for (CamModel camModel : mCameras.all()) {
            dsIds.add(camModel.getOwnerDsId());
        }
        List<Integer> dsIdList = new ArrayList<>(dsIds);
        Collections.sort(dsIdList);
        return dsIdList;
    }

    /**
     * Creates the inner map for a new server; a second key for the same camera overwrites the
     * first.
     */
    public void addStmKey(int dsId, int camId, String strStmKey) {
        if (!mStmKeys.containsKey(dsId)) {
            mStmKeys.put(dsId, new HashMap<>());
        }

        mStmKeys.get(dsId).put(camId, strStmKey);
    }

    /**
     * Refetches when there is no recorded time, no key map, or more than 1,800,000 ms since the
     * last fetch; exactly that age still reuses the cache. Example: fetched at t = 0, a call at t
     * = 1,800,001 refetches.
     */
    public String getStmKey(int dsId, int camId) {
        Long currTime = System.currentTimeMillis();
        Long lastUpdateTime = mStmkeyUpdateTime.get(dsId);
        HashMap<Integer, String> stmkeyMap = mStmKeys.get(dsId);
        boolean isNeedUpdate = lastUpdateTime == null
                || stmkeyMap == null
                || (currTime - lastUpdateTime) > UPDATE_STM_KEY_INTERVAL_MS;
        if (isNeedUpdate) {
            ArrayList<Integer> dsList = new ArrayList<>();
            dsList.add(dsId);
            GetStmKeyTask.fetchStmKeyByIdList(dsList);
            // The time is stored before recursing so the age check no longer forces a fetch. The
            // second pass runs only once mStmKeys holds a map for dsId; otherwise null is returned.
            mStmkeyUpdateTime.put(dsId, currTime);

            if (mStmKeys.get(dsId) == null) {
                return null;
            }
            return getStmKey(dsId, camId);
        } else {
            // fall back to the key stored under camera id 0
            if (stmkeyMap.get(camId) == null &&
                    stmkeyMap.get(0) != null) {
                return stmkeyMap.get(0);
            }
            return stmkeyMap.get(camId);
        }
    }

    /**
     * Cameras keyed by id with a lazily built grouping by owner server; every mutator sets byDs to
     * null so ofDs rebuilds it on its next call.
     */
    private static final class CameraIndex {
        private final HashMap<Integer, CamModel> cameras = new HashMap<>();
        private Map<Integer, List<CamModel>> byDs;

        void put(CamModel camera) {
            cameras.put(camera.getId(), camera);
            byDs = null;
        }

        void remove(int id) {
            cameras.remove(id);
            byDs = null;
        }

        void clear() {
            cameras.clear();
            byDs = null;
        }

        void removeOfDs(int dsId) {
            cameras.values().removeIf(camera -> camera.getOwnerDsId() == dsId);
            byDs = null;
        }

        /**
         * Returns the HashMap's live values view, which reflects later puts and removals rather
         * than being a snapshot.
         */
        Collection<CamModel> all() {
            return cameras.values();
        }

        CamModel byId(int id) {
            return cameras.get(id);
        }

        /**
         * Builds the grouping in one pass over all cameras on first use after a change; a server
         * with no cameras gets the shared immutable empty list.
         */
        List<CamModel> ofDs(int dsId) {
            if (byDs == null) {
                byDs = new HashMap<>();
                for (CamModel camera : cameras.values()) {
                    byDs.computeIfAbsent(camera.getOwnerDsId(), ownerDsId -> new ArrayList<>()).add(camera);
                }
            }
            return byDs.getOrDefault(dsId, Collections.emptyList());
        }
    }
}
