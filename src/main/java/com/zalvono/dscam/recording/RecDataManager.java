/*
 * Keeps one shared, lazily created list of recording entries plus a separately tracked total, for
 * use by any caller that needs the recording list. Pages of server events are appended to the
 * list, and resetRecList empties it. Readers take the distinct dates, the entries for one date, or
 * look entries up by id. mTotal is not derived from the list size: it changes only through
 * setTotal and delRecItem.
 */
package com.zalvono.dscam.recording;

import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.event.SrvEventVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecDataManager {
    private static RecDataManager instance = null;

    private RecListModel mRecListModel = new RecListModel();
    /**
     * Overall count kept apart from mRecListModel's size; it may differ from the number of loaded
     * entries.
     */
    private int mTotal = 0;

    public static RecDataManager getInstance() {
        if (instance == null) {
            synchronized (RecDataManager.class) {
                if (instance == null) {
                    instance = new RecDataManager();
                }
            }
        }
        return instance;
    }

    private RecDataManager() {
    }

    public RecListModel getRecList() {
        return mRecListModel;
    }

    public void appendRecList(SrvEventVo[] eventList) {
        RecListModel list = new RecListModel(eventList);
        // Appends after existing entries, so a repeated page adds duplicates; nothing here
        // de-duplicates by id.
        mRecListModel.addAll(list);
    }

    public void resetRecList() {
        if (mRecListModel != null) {
            mRecListModel.clear();
        }
    }

    public List<Date> getRecDateList() {
        List<Date> list = new ArrayList<>();

        // Keeps the first-seen order of the dates and drops repeats by Date.equals, so the cost
        // grows with entries times distinct dates.
        for (RecModel eventModel : mRecListModel) {
            Date date = SynoUtils.fetchDate(eventModel.getRecTime());
            if (!list.contains(date)) {
                list.add(date);
            }
        }
        return list;
    }

    @SuppressWarnings("Convert2streamapi")
    public RecListModel getListOfDate(Date date) {
        RecListModel list = new RecListModel();

        for (RecModel recModel : mRecListModel) {
            // Matches by equality with whatever SynoUtils.fetchDate returns, so callers should
            // pass a value taken from getRecDateList; a null date throws here.
            if (date.equals(SynoUtils.fetchDate(recModel.getRecTime()))) {
                list.add(recModel);
            }
        }
        return list;
    }

    public void delRecItem(List<RecModel> delItems) {
        for (RecModel item : delItems) {
            mRecListModel.remove(item);
        }
        // Subtracts the number of items requested, whether or not each one was found and removed.
        mTotal -= delItems.size();
    }

    public RecModel getRecModelByRecId(int recId) {
        for (RecModel item : mRecListModel) {
            if (item.getId() == recId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Compares by id rather than by object identity, so a different instance with the same id
     * counts as present.
     */
    public boolean isRecModelExist(RecModel recModel) {
        for (RecModel item : mRecListModel) {
            if (item.getId() == recModel.getId()) {
                return true;
            }
        }
        return false;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }
}
