/*
 * Holds the ordered camera ids for a multi-view screen, each paired with a selected flag. The list
 * is built from stored selected and unselected id lists and from the cameras with live-view
 * privilege. getInstance rebuilds the list whenever it is not marked initialized, and initList
 * leaves it unmarked until login data is ready, so callers see an empty list until then.
 * Position-based getters serve a list UI; setItemSelect and toggleSelectAll notify listeners,
 * while moveItem does not. commitChange puts selected entries first and writes both id lists back
 * to preferences, and resetList forces a rebuild on the next getInstance.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.preferences.MultiViewSharedPreference;
import com.zalvono.svslib.core.define.CamDefine;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class MultiViewListManager {
    private static final String TAG = "MultiViewListManager";
    private static MultiViewListManager instance = null;

    // key: cam id, value: selected
    private final ArrayList<Map.Entry<Integer, Boolean>> mMultiViewCamList;
    private final ArrayList<DataListener> mListenerList;
    private boolean mBlInited;

    private MultiViewListManager() {
        mBlInited = false;
        mMultiViewCamList = new ArrayList<>();
        mListenerList = new ArrayList<>();
    }

    public static MultiViewListManager getInstance(){
        if (instance == null){
            synchronized (MultiViewListManager.class) {
                if (instance == null) {
                    instance = new MultiViewListManager();
                }
            }
        }

        // Building here rather than in the constructor lets each getInstance call retry until
        // initList succeeds.
        if(!instance.mBlInited)
            instance.initList();

        return instance;
    }

    public void addListener(DataListener listener){
        mListenerList.add(listener);
    }

    public void removeListener(DataListener listener){
        mListenerList.remove(listener);
    }

    public ArrayList<Integer> getSelectedMultiViewCamIdList(boolean blSelect){
        ArrayList<Integer> tmp = new ArrayList<>();
        for(Map.Entry<Integer,Boolean> item : mMultiViewCamList){
            // Compares the unboxed flag and returns ids in current list order.
            if (blSelect == item.getValue())
                tmp.add(item.getKey());
        }
        return tmp;
    }

    public CamModel getCamItem(int pos){
        if(pos >= mMultiViewCamList.size() || pos < 0)
            return null;
        int id = mMultiViewCamList.get(pos).getKey();
        return CameraDataManager.getInstance().getCameraById(id);
    }

    public boolean isSelected(int pos){
        if(pos >= mMultiViewCamList.size() || pos < 0)
            return false;
        return mMultiViewCamList.get(pos).getValue();
    }

    public int getSelectCount() {
        int count = 0;
        for (Map.Entry<Integer, Boolean> item : mMultiViewCamList) {
            if (item.getValue())
                count++;
        }
        return count;
    }

    public int getItemId(int pos){
        // An out-of-range position yields 0 rather than throwing.
        if(pos >= mMultiViewCamList.size() || pos < 0)
            return 0;
        return mMultiViewCamList.get(pos).getKey();
    }

    public int getCount(){
        return mMultiViewCamList.size();
    }

    public void moveItem(int from, int to){
        // get throws for an out-of-range from, so the null check only guards a null entry; to is
        // an index into the list after removal, e.g. [a,b,c] with moveItem(0,2) becomes [b,c] then
        // [b,c,a].
        Map.Entry<Integer, Boolean> placeMent = mMultiViewCamList.get(from);
        if (placeMent != null){
            mMultiViewCamList.remove(from);
            mMultiViewCamList.add(to, placeMent);
        }
    }

    public void setItemSelect(int pos, boolean isSelect){
        if(pos >= mMultiViewCamList.size() || pos < 0)
            return;
        mMultiViewCamList.get(pos).setValue(isSelect);
        for(DataListener l : mListenerList)
            l.onSelectCountChanged();
    }

    public void toggleSelectAll() {
        // When every entry is selected this clears all, otherwise it selects all: 2 of 3 selected
        // selects all three, and 3 of 3 clears them; an empty list changes nothing but still
        // notifies.
        boolean isSelected = getSelectCount() != mMultiViewCamList.size();
        for (Map.Entry<Integer, Boolean> entry : mMultiViewCamList) {
            entry.setValue(isSelected);
        }
        for(DataListener l : mListenerList)
            l.onSelectCountChanged();
    }

    public void commitChange(){
        // Reordering keeps the in-memory list matching what is stored, with selected entries
        // first.
        reOrderSelectedEntry();
        storeSelectedIds2Pref();
    }

    // Call this method to let MultiviewListManager know you need to re-init the MV list.
    public void resetList(){
        mBlInited = false;
    }

    public void initList(){
        // Clearing before the readiness check means a not-ready call leaves an empty,
        // uninitialized list.
        mMultiViewCamList.clear();
        // Skip until the login data is ready; the list stays uninitialized and is built on a later call.
        if (!AutoLoginManager.INSTANCE.isDataReady()) {
            return;
        }

        boolean blNeedCommit = false;
        //Get the UI order id list
        ArrayList<Integer> selectIdList = MultiViewSharedPreference.getInstance().getMultiViewSelectedIds();
        //Get the ids stored as unselected.
        ArrayList<Integer> unselectIdList = MultiViewSharedPreference.getInstance().getMultiViewUnselectedIds();
        //Get the cam id with liveview privileges.
        ArrayList<Integer> tmpList = CameraDataManager.getInstance().getCameraIdListWithPriv(CamDefine.CamPrivilege.LIVEVIEW.ordinal());

        //1.Remove cam id which is not listed in tmpList.
        for(Iterator<Integer> ids = selectIdList.iterator(); ids.hasNext();){
            int curId = ids.next();
            if(tmpList.contains(curId)){
                mMultiViewCamList.add(new AbstractMap.SimpleEntry<>(curId, true));
                // The cast makes remove work by value; a bare int would remove by index.
                tmpList.remove((Integer)curId);
            }else{
                // A stored selected id without live-view privilege is dropped, which requires
                // rewriting the stored lists.
                ids.remove();
                blNeedCommit = true;
            }
        }

        // Align the selected ids and other ids.
        int currentSelectCount = selectIdList.size();
        // A null unselected list means nothing was stored yet, so both lists are written.
        blNeedCommit |= unselectIdList == null;
        for(Integer curId : tmpList){
            boolean isSelect = false;
            // Nothing is selected, so select every cam.
            isSelect |= currentSelectCount == 0;
            // A cam in neither stored list is selected by default.
            boolean blNotStored = (unselectIdList != null) && (!unselectIdList.contains(curId));
            isSelect |= blNotStored;
            blNeedCommit |= blNotStored;
            // Example: selected [1,2], unselected [3], live-view cameras [1,2,3,4] give 1:T, 2:T,
            // 3:F, 4:T, and 4 triggers a commit.
            mMultiViewCamList.add(new AbstractMap.SimpleEntry<>(curId, isSelect));
        }

        if(blNeedCommit)
            commitChange();

        mBlInited = true;
    }

    private void reOrderSelectedEntry(){
        ArrayList<Integer> selectIds = new ArrayList<>();
        // Removes selected entries, then puts them back at the front in the same relative order,
        // so [a:F,b:T,c:F,d:T] becomes [b,d,a,c]; the reinserted entries are new objects.
        for(Iterator<Map.Entry<Integer, Boolean>> iterator = mMultiViewCamList.iterator(); iterator.hasNext();){
            Map.Entry<Integer, Boolean> curPair = iterator.next();
            if(curPair.getValue()) {
                selectIds.add(curPair.getKey());
                iterator.remove();
            }
        }

        for(int i = 0; i < selectIds.size();i++)
            mMultiViewCamList.add(i, new AbstractMap.SimpleEntry<>(selectIds.get(i), true));
    }

    private void storeSelectedIds2Pref(){
        ArrayList<Integer> selectIds = getSelectedMultiViewCamIdList(true);
        MultiViewSharedPreference.getInstance().setMultiViewSelectedIds(selectIds);
        selectIds = getSelectedMultiViewCamIdList(false);
        MultiViewSharedPreference.getInstance().setMultiViewUnselectedIds(selectIds);
    }

    public interface DataListener{
        public void onSelectCountChanged();
    }
}
