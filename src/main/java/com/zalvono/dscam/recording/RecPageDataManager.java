/*
 * Holds one process-wide list of recordings that is filled page by page, so every screen that asks
 * reads the same list. New pages are appended, reset empties the list, and the date lookups group
 * recordings by the value SynoUtils.fetchDate gives for each start date. mTotal is a separate
 * count that only changes through setTotal and delRecItem; it is never recomputed from the list.
 */
package com.zalvono.dscam.recording;

import androidx.annotation.NonNull;

import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.svslib.core.vos.rec.SVSRecListVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecPageDataManager {
    private static RecPageDataManager instance = null;
    private final RecPageListModel mRecPageListModel;
    private int mTotal;

    /**
     * The first call creates the instance. The inner null check stops two threads that both saw
     * null from each building one.
     */
    public static RecPageDataManager getInstance() {
        if (instance == null) {
            synchronized (RecPageDataManager.class) {
                if (instance == null) instance = new RecPageDataManager();
            }
        }
        return instance;
    }

    private RecPageDataManager() {
        mRecPageListModel = new RecPageListModel();
    }

    /**
     * Returns the shared list object itself, so any changes a caller makes affect every other
     * user.
     */
    public RecPageListModel getRecList() {
        return mRecPageListModel;
    }

    /**
     * The incoming page is added as it is, with no check against recordings already held.
     */
    public void appendRecList(SVSRecListVo.SVSRecsVo.SVSRecVo[] recsVo) {
        RecPageListModel model = new RecPageListModel(recsVo);
        mRecPageListModel.addAll(model);
    }

    public void resetRecList() {
        if (mRecPageListModel != null) {
            mRecPageListModel.clear();
        }
    }

    /**
     * Returns distinct dates in the order each first appears. Duplicates are dropped through
     * Date.equals, and an empty list gives an empty result.
     */
    @NonNull
    public List<Date> getRecDateList() {
        List<Date> list = new ArrayList<>();

        for (RecModel model : mRecPageListModel) {
            Date date = SynoUtils.fetchDate(model.getStartDate());
            if (!list.contains(date)) list.add(date);
        }
        return list;
    }

    /**
     * Uses the same date key as getRecDateList, so each date from that list gets its recordings
     * here.
     */
    @NonNull
    public RecPageListModel getListOfDate(@NonNull Date date) {
        RecPageListModel result = new RecPageListModel();

        for (RecModel recModel : mRecPageListModel) {
            Date curDate = SynoUtils.fetchDate(recModel.getStartDate());
            if (date.equals(curDate)) result.add(recModel);
        }
        return result;
    }

    /**
     * mTotal is lowered by the size of recList itself.
     */
    public void delRecItem(List<RecModel> recList) {
        for (RecModel recModel : recList) mRecPageListModel.remove(recModel);
        mTotal -= recList.size();
    }

    /**
     * Compares by id rather than by object, so a different instance with the same id counts as
     * present.
     */
    public boolean isRecModelExist(@NonNull RecModel recModel) {
        for (RecModel rec : mRecPageListModel) {
            if (rec.getId() == recModel.getId()) return true;
        }
        return false;
    }


    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        mTotal = total;
    }
}
