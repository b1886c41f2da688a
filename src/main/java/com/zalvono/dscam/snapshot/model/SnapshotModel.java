/*
 * Holds the in-memory snapshot list for a list screen, with date header entries mixed in, plus
 * position-keyed selection state. load() fetches the first page and replaces everything.
 * loadMore() appends the next page, using the count of real snapshots as the offset, and is
 * deferred through a flag while another task is still running. Lock, unlock and delete send the
 * ids at the given positions to the server and patch the local list only on success; a delete also
 * shifts every position-keyed map down and drops headers left without snapshots. Progress goes out
 * on the event bus as Event values or as LoadEvent, LoadMoreEvent and DelEvent objects.
 */
package com.zalvono.dscam.snapshot.model;

import android.util.SparseArray;

import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.recording.BusProvider;
import com.zalvono.dscam.snapshot.SnapshotListViewController;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo.SnapshotVo;
import com.zalvono.dscam.tasks.snapshot.SrvSnapshotActionTask;
import com.zalvono.dscam.tasks.snapshot.SrvSnapshotListTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.LogUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SnapshotModel {
    private static final String TAG = "SnapshotModel";
    private static final int IMG_SIZE = 1;
    /**
     * Number of snapshot to be loaded each time
     */
    private static final int LOAD_LIMIT = 100;
    /**
     * Equal to LOAD_LIMIT, so each loadMore page is the same size as the first page.
     */
    private static final int ADD_LIMIT = LOAD_LIMIT;

    /**
     * Lock, unlock and delete each have a START, FAILED and FINISHED value, which getActionEvts
     * picks as a triple.
     */
    public enum Event {
        LOAD_START,
        LOAD_FAILED,
        LOAD_FINISHED,
        LOAD_MORE_FINISHED,
        LOCK_START,
        LOCK_FAILED,
        LOCK_FINISHED,
        UNLOCK_START,
        UNLOCK_FAILED,
        UNLOCK_FINISHED,
        DELETE_START,
        DELETE_FAILED,
        DELETE_FINISHED,
        DATA_UPDATED,
    }

    /**
     * Posted after the first page has replaced the list; getSnapshots returns the server page
     * without the inserted header entries.
     */
    public class LoadEvent {
        private final SrvSnapshotListVo mData;

        LoadEvent(final SrvSnapshotListVo data) {
            mData = data;
        }

        public List<SnapshotVo> getSnapshots() {
            return mData.getData();
        }
    }

    public class LoadMoreEvent {
        private final SrvSnapshotListVo mData;

        LoadMoreEvent(final SrvSnapshotListVo data) {
            mData = data;
        }

        public SrvSnapshotListVo getData() {
            return mData;
        }

        public List<SnapshotVo> getSnapshot() {
            return mData.getData();
        }
    }

    /**
     * Carries the positions actually removed, which leaves out locked snapshots; positions are
     * taken while removing in descending order.
     */
    public class DelEvent {
        private final Set<Integer> mPos;

        public DelEvent(final Set<Integer> pos) {
            mPos = pos;
        }

        public Set<Integer> getPos() {
            return mPos;
        }
    }

    /**
     * Snapshots and header entries interleaved; every key in the three SparseArrays below is an
     * index into this list.
     */
    private final ArrayList<SnapshotVo> mData = new ArrayList<>();
    /**
     * Multi-selection keyed by list position, kept in step with each item's selected flag by
     * setVoSelected.
     */
    private final SparseArray<SnapshotVo> mSelectedData = new SparseArray<>();
    /**
     * Single selection; setSingleSelected clears it first, so it never holds more than one entry.
     */
    private final SparseArray<SnapshotVo> mSingleSelectedData = new SparseArray<>();
    private final SparseArray<SnapshotVo> mHeaderData = new SparseArray<>();
    /**
     * Non-null from load or loadMore until the task's finish listener clears it.
     */
    private SrvSnapshotListTask mLoadTask;

    /**
     * Flag for loading mechanism in loadMore
     */
    private boolean mNeedLoadMore = false;

    /**
     * Total reported by the server, lowered locally for each deleted snapshot; allDataLoaded
     * compares it against the real snapshot count.
     */
    private int mTotal = 0;

    public boolean isEmpty() {
        return size() <= 0;
    }

    public int size() {
        return mData.size();
    }

    public int getTotal() {
        return mTotal;
    }

    public boolean isLoading() {
        // A running load-more task does not count, so only the first-page load reports as loading.
        return mLoadTask != null && !mLoadTask.isLoadMoreTask();
    }

    public int getSelectedSize() {
        return mSelectedData.size();
    }

    public int getSnapshotDataSize() {
        // Header entries are excluded, e.g. 12 entries with 2 headers gives 10.
        return size() - getHeaderData().size();
    }

    public ArrayList<SnapshotVo> getSnapshots() {
        return mData;
    }

    public SparseArray<SnapshotVo> getSelectedData() {
        return mSelectedData;
    }

    /**
     * Multi-selected positions come first, then single-selected positions not already listed;
     * duplicates are skipped with a linear indexOf.
     */
    public ArrayList<Integer> getSelectedPosition() {
        ArrayList<Integer> list = new ArrayList<>();
        // combine data from mSelectedData and mSingleSelectedData
        for (int i = 0; i < mSelectedData.size(); i++) {
            list.add(mSelectedData.keyAt(i));
        }
        for (int i = 0; i < mSingleSelectedData.size(); i++) {
            if (list.indexOf(mSingleSelectedData.keyAt(i)) < 0) {
                list.add(mSingleSelectedData.keyAt(i));
            }
        }
        return list;
    }

    public SparseArray<SnapshotVo> getHeaderData() {
        return mHeaderData;
    }

    public SnapshotVo get(int pos) {
        // An out-of-range position yields null instead of throwing.
        return pos >= 0 && mData.size() > pos ? mData.get(pos) : null;
    }

    public void abortLoad() {
        if (mLoadTask != null && !mLoadTask.isComplete()) {
            mLoadTask.abort();
        }
    }

    /**
     * Leaves mTotal and mLoadTask untouched.
     */
    public void reset() {
        mSelectedData.clear();
        mSingleSelectedData.clear();
        mHeaderData.clear();
        mData.clear();
    }

    public void load() {
        // Any running task is aborted so its result cannot land on top of this fresh page.
        abortLoad();

        mLoadTask = createLoadTask(LOAD_LIMIT, 0);
        mLoadTask.setOnCompleteListener(vo -> {
            // A null result leaves the current list as it is.
            if (vo == null) {
                return;
            }
            mTotal = vo.getTotal();
            reset();
            mData.addAll(vo.getData());
            // reset() has just cleared the headers, so header insertion starts again from index 0.
            insertDateHeader();
            fireEvent(new LoadEvent(vo));
        });
        mLoadTask.setOnExceptionListener(e -> fireEvent(Event.LOAD_FAILED));
        mLoadTask.setOnFinishListener(vo -> {
            mLoadTask = null;
            fireEvent(Event.LOAD_FINISHED);
            // Runs a loadMore that was requested while this load was running; mLoadTask is cleared
            // just before, so it is not deferred again.
            checkToLoadMore();
        });
        fireEvent(Event.LOAD_START);
        mLoadTask.execute();
    }

    private void checkToLoadMore() {
        if (mNeedLoadMore) {
            loadMore();
            mNeedLoadMore = false;
        }
    }

    public void loadMore() {
        if (mLoadTask != null && !mLoadTask.isComplete()) {
            LogUtility.d(TAG, "Thumbnail skip load more due to currently loading");
            mNeedLoadMore = true;
            return;
        }
        // Once the real snapshot count reaches mTotal, listeners still get LOAD_MORE_FINISHED so
        // they can stop waiting.
        if (allDataLoaded()) {
            fireEvent(Event.LOAD_MORE_FINISHED);
            LogUtility.d(TAG, "Skip load more due to no more data");
            return;
        }
        LogUtility.d(TAG, String.format("Load more with offset [%d]", getSnapshotDataSize()));
        // The offset counts real snapshots only, e.g. 100 snapshots plus 3 headers asks the server
        // from offset 100.
        mLoadTask = createLoadTask(ADD_LIMIT, getSnapshotDataSize());
        mLoadTask.setOnExceptionListener(e -> fireEvent(Event.LOAD_FAILED));
        mLoadTask.setOnCompleteListener(vo -> {
            mTotal = vo.getTotal();
            mData.addAll(vo.getData());
            insertDateHeader();
            fireEvent(new LoadMoreEvent(vo));
        });
        mLoadTask.setOnFinishListener(vo -> {
            mLoadTask = null;
            fireEvent(Event.LOAD_MORE_FINISHED);
        });
        mLoadTask.execute();
    }

    // double selection
    public boolean toggleSelected(int position) {
        // Returns true only if the state changed; out-of-range positions and headers give false.
        SnapshotVo vo = get(position);
        boolean isSelected = vo != null;
        if (isSelected) {
            isSelected = setVoSelected(position, !vo.isSelected());
        }
        return isSelected;
    }

    // single selection
    public void setSingleSelected(int position, boolean isSelected) {
        mSingleSelectedData.clear();
        // A position of -1 or isSelected false just leaves the selection empty.
        if (isSelected && -1 != position) {
            mSingleSelectedData.append(position, get(position));
        }
    }

    public boolean setVoSelected(int position, boolean isSelected) {
        SnapshotVo vo = get(position);
        // Headers are never selectable, and asking for the current state is a no-op that returns
        // false.
        if (vo != null && !vo.isHeader()) {
            if (vo.isSelected() != isSelected) {
                if (isSelected) {
                    mSelectedData.append(position, vo);
                } else {
                    mSelectedData.remove(position);
                }
                vo.setSelected(isSelected);
                return true;
            }
        }
        return false;
    }

    public void setAllSelected(boolean isSelected) {
        // Walks header positions too; setVoSelected skips them.
        for (int i = 0; i < size(); i++) {
            setVoSelected(i, isSelected);
        }
    }

    public boolean isCurSelectAll() {
        // Compares the multi-selection count with the real snapshot count, so headers do not block
        // select-all.
        return getSelectedSize() == getSnapshotDataSize();
    }

    // inserts a date header before each snapshot that starts a new day
    private void insertDateHeader() {
        if (!getSnapshots().isEmpty()) {
            ArrayList<SnapshotVo> list = getSnapshots();
            SparseArray<SnapshotVo> headerlist = getHeaderData();
            // Resumes at the last header, so entries before it are not rescanned after loadMore
            // appends a page.
            int startIndex = headerlist.size() == 0 ? 0 : headerlist.keyAt(headerlist.size() - 1);
            // On the first pass the first snapshot is compared against time zero; on later passes
            // the comparison starts from the day of the last header.
            long tempTime = headerlist.size() == 0 ? 0 : list.get(startIndex).getCreatedTm() * 1000L;
            SrvSnapshotListVo vo = new SrvSnapshotListVo();
            for (int i = startIndex; i < list.size(); i++) {
                // Created times are in seconds and are scaled to milliseconds for Date; the header
                // stores seconds again.
                long time = list.get(i).getCreatedTm() * 1000L;
                Date d1 = new Date(tempTime);
                Date d2 = new Date(time);

                if (!SynoUtils.isSameDay(d1, d2)) {
                    // SnapshotVo is an inner class, so the throwaway SrvSnapshotListVo serves as
                    // its outer instance.
                    SnapshotVo header = vo.new SnapshotVo();
                    header.setHeaderText(SynoUtils.getDateText(d2));
                    header.setCreatedTm(time / 1000L);
                    list.add(i, header);
                    headerlist.append(i, header);
                    tempTime = time;
                    // The insert pushed the snapshot to i+1, and this increment plus the loop's
                    // own step moves past it, so each snapshot is checked once: a header put at 0
                    // moves snapshot 0 to 1, and the next check is at 2.
                    i++;
                }
            }
        }
    }

    private SrvSnapshotListTask createLoadTask(final int limit, final int offset) {
        // Each page uses the controller's current filter model, so loadMore pages follow the
        // filter that is active when they are requested.
        return SrvSnapshotListTask.create(limit, offset, IMG_SIZE,
                SnapshotListViewController.getInstance().getFilterModel());
    }

    private SrvSnapshotActionTask createActionTask(final String action,
                                                   final ArrayList<Integer> ids) {
        SrvSnapshotActionTask task = new SrvSnapshotActionTask(action);
        task.setIds(ids);
        return task;
    }

    public boolean allDataLoaded() {
        return getSnapshotDataSize() >= mTotal;
    }

    public void lock(final ArrayList<Integer> posList) {
        runAction(ApiSrvSnapshot.SZ_METHOD_LOCK, posList);
    }

    public void unlock(final ArrayList<Integer> posList) {
        runAction(ApiSrvSnapshot.SZ_METHOD_UNLOCK, posList);
    }

    public void delete(final ArrayList<Integer> posList) {
        runAction(ApiSrvSnapshot.SZ_METHOD_DELETE, posList);
    }

    private void runAction(final String action, final ArrayList<Integer> posList) {
        // An empty list returns without posting any event.
        if (posList.isEmpty()) {
            return;
        }
        // Ids are resolved from positions now, before the request runs.
        SrvSnapshotActionTask task = createActionTask(action, getIds(posList));
        final Event[] actionEvts = getActionEvts(action);

        // The local list changes only after the server call completes; a failure posts the FAILED
        // event and the finish listener posts FINISHED.
        task.setOnCompleteListener(vo -> updateData(action, posList));
        task.setOnExceptionListener(e -> fireEvent(actionEvts[1]));
        task.setOnFinishListener(vo -> fireEvent(actionEvts[2]));

        fireEvent(actionEvts[0]);
        task.execute();
    }

    private Event[] getActionEvts(final String action) {
        // An action outside these three leaves all three slots null.
        Event[] evt = new Event[3];
        switch (action) {
            case ApiSrvSnapshot.SZ_METHOD_LOCK:
                evt[0] = Event.LOCK_START;
                evt[1] = Event.LOCK_FAILED;
                evt[2] = Event.LOCK_FINISHED;
                break;
            case ApiSrvSnapshot.SZ_METHOD_UNLOCK:
                evt[0] = Event.UNLOCK_START;
                evt[1] = Event.UNLOCK_FAILED;
                evt[2] = Event.UNLOCK_FINISHED;
                break;
            case ApiSrvSnapshot.SZ_METHOD_DELETE:
                evt[0] = Event.DELETE_START;
                evt[1] = Event.DELETE_FAILED;
                evt[2] = Event.DELETE_FINISHED;
                break;
        }
        return evt;
    }

    private ArrayList<Integer> getIds(final Collection<Integer> posList) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i : posList) {
            // Every position must be valid in mData, otherwise ArrayList.get throws.
            ids.add(mData.get(i).getId());
        }
        return ids;
    }

    private void updateData(final String action, final ArrayList<Integer> posList) {
        if (action.equals(ApiSrvSnapshot.SZ_METHOD_DELETE)) {
            // Sorts the caller's list in place into descending order so each removal does not
            // shift positions still to be removed, e.g. [2, 5] removes 5 before 2.
            Collections.sort(posList);
            Collections.reverse(posList);
            // send deleted positions to update the adapter
            Set<Integer> deletedPos = new HashSet<>();
            for (int pos : posList) {
                // Locked snapshots stay in the list and are left out of the positions reported.
                if (!mData.get(pos).isLocked()) {
                    deletedPos.add(pos);
                    removeSnapshot(pos);
                    mTotal--;
                }
            }
            removeRedundantHeader();
            fireEvent(new DelEvent(deletedPos));
        } else {
            final boolean isLocked = action.equals(ApiSrvSnapshot.SZ_METHOD_LOCK);
            for (int pos : posList) {
                mData.get(pos).setLocked(isLocked);
            }
        }
        // Posted after lock, unlock and delete alike, so listeners refresh on LOAD_FINISHED.
        fireEvent(Event.LOAD_FINISHED);
    }

    private void removeSnapshot(int pos) {
        if (0 <= pos && pos < mData.size()) {
            // The removed key is dropped from each map before rearrangeArray shifts the higher
            // keys down.
            mSingleSelectedData.remove(pos);
            mSelectedData.remove(pos);
            mHeaderData.remove(pos);
            mData.remove(pos);

            rearrangeArray(mHeaderData, pos);
            rearrangeArray(mSingleSelectedData, pos);
            rearrangeArray(mSelectedData, pos);
        }
    }

    /**
     * Keys above removePos drop by one, e.g. keys {0, 9} after removing position 4 become {0, 8};
     * keys come out ascending, so append keeps the array ordered.
     */
    private void rearrangeArray(final SparseArray<SnapshotVo> data, final int removePos) {
        SparseArray<SnapshotVo> temp = new SparseArray<>();
        for (int i = 0; i < data.size(); i++) {
            final int key = data.keyAt(i);
            final SnapshotVo val = data.valueAt(i);
            if (removePos < key) {
                temp.append(key - 1, val);
            } else {
                temp.append(key, val);
            }
        }
        data.clear();
        for (int i = 0; i < temp.size(); i++) {
            data.append(temp.keyAt(i), temp.valueAt(i));
        }
    }

    private void removeRedundantHeader() {
        // A header directly before another header, or in the last slot, has no snapshots left
        // under it. After a removal i is not advanced, because the next header moves into index i.
        for (int i = 0; i < mHeaderData.size(); ) {
            final int key = mHeaderData.keyAt(i);
            if (key < (size() - 1) && mData.get(key + 1).isHeader()) {
                removeSnapshot(key);
            } else if (key == (size() - 1)) {
                removeSnapshot(key);
            } else {
                i++;
            }
        }
    }

    private void fireEvent(final Object event) {
        // Event values and event objects all go through the same bus.
        BusProvider.post(event);
    }
}
