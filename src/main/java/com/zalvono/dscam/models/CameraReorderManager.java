/*
 * Builds a flat, editable order of server headers and cameras for reordering, taken from the
 * camera controller adapter's current data list. getInstance rebuilds the list whenever resetList
 * has marked it stale. The positional getters read the list, moveItem edits it in memory, and
 * commitChange writes it to CameraSharedPreference.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.camera.CameraController;
import com.zalvono.dscam.preferences.CameraSharedPreference;
import com.zalvono.svslib.core.model.Swipeable;

import java.util.ArrayList;
import java.util.List;

public class CameraReorderManager {
    private static final String TAG = CameraReorderManager.class.getSimpleName();

    private static CameraReorderManager instance;

    /**
     * False after resetList; the next getInstance call then rebuilds both lists from the adapter.
     */
    private boolean mBlInited = false;

    private final ArrayList<Integer> mHeaderPosList = new ArrayList<>();

    private final ArrayList<CameraSharedPreference.SortInfo> mCameraOrderList = new ArrayList<>();

    private CameraReorderManager() {
    }

    public static CameraReorderManager getInstance() {
        if (instance == null) {
            synchronized (CameraReorderManager.class) {
                if (instance == null) {
                    instance = new CameraReorderManager();
                }
            }
        }
        if (!instance.mBlInited) {
            instance.initList();
        }
        return instance;
    }

    public void resetList() {
        mBlInited = false;
    }

    /**
     * Returns null both for header rows and for positions outside the list.
     */
    public CamModel getCamItem(int pos) {
        if (pos >= 0 && pos < mCameraOrderList.size()) {
            if (mCameraOrderList.get(pos).isHeader()) {
                return null;
            }
            return CameraDataManager.getInstance().getCameraById(mCameraOrderList.get(pos).getID());
        }
        return null;
    }

    public int getItemId(int pos) {
        if (pos < mCameraOrderList.size() && pos >= 0) {
            return mCameraOrderList.get(pos).getID();
        }
        return 0;
    }

    public boolean isItemHeader(int pos) {
        if (pos < mCameraOrderList.size() && pos >= 0) {
            return mCameraOrderList.get(pos).isHeader();
        }
        // Out-of-range positions report as headers, so callers treat them as non-camera rows.
        return true;
    }

    public int getCount() {
        return mCameraOrderList.size();
    }

    public ArrayList<Integer> getHeaderPosList() {
        return mHeaderPosList;
    }

    /**
     * newPosition indexes the list after removal: moving 1 to 3 in [A, B, C, D] gives [A, C, D,
     * B]. Changes stay in memory until commitChange.
     */
    public void moveItem(int oldPosition, int newPosition) {
        CameraSharedPreference.SortInfo targetItem = mCameraOrderList.get(oldPosition);
        if (targetItem != null) {
            mCameraOrderList.remove(oldPosition);
            mCameraOrderList.add(newPosition, targetItem);
        }
    }

    public void commitChange() {
        CameraSharedPreference.getInstance().setCameraSortedList(mCameraOrderList);
    }

    /**
     * A header goes in whenever the owner server differs from the previous camera's, so owners [1,
     * 1, 2] give [H1, c, c, H2, c] with header positions [0, 3]. A server appearing in two
     * separate runs gets two headers. Every data item must be a CamModel, or the cast throws.
     */
    private void initList() {
        mCameraOrderList.clear();
        mHeaderPosList.clear();

        int lastDsId = -1;

        List<Swipeable> dataList = CameraController.getInstance().getAdapter().getDataList();
        for (Swipeable data : dataList) {
            CamModel cam = (CamModel) data;
            if (lastDsId != cam.getOwnerDsId()) {
                lastDsId = cam.getOwnerDsId();
                // add header
                mHeaderPosList.add(mCameraOrderList.size());
                mCameraOrderList.add(new CameraSharedPreference.SortInfo(true, lastDsId));
            }

            // add item
            mCameraOrderList.add(new CameraSharedPreference.SortInfo(false, cam.getId()));
        }

        mBlInited = true;
    }
}
