/*
 * Filter screen for the snapshot list. It builds keyword, date-time and lock options and fills
 * them from a clone of the list controller's filter model. It then edits that clone as option
 * results come back. exportModel hands the clone to SnapshotListViewController only when its
 * values differ, and returns whether anything changed.
 */
package com.zalvono.dscam.snapshot;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.BaseFilterActivity;
import com.zalvono.dscam.filter.FilterOptionBase;
import com.zalvono.dscam.filter.FilterOptionBoolean;
import com.zalvono.dscam.filter.FilterOptionDateTime;
import com.zalvono.dscam.filter.FilterOptionEditText;

public class SnapshotFilterActivity extends BaseFilterActivity<SnapshotFilterModel> {
    private FilterOptionBoolean mLockOption = null;
    private FilterOptionDateTime mDateTimeOption = null;
    private FilterOptionEditText mEditKeyword = null;

    @Override
    protected void initOptions() {
        // Options appear in this order: keyword, date-time, a spacer, then the lock option
        // labelled with the event archive string.
        mEditKeyword = new FilterOptionEditText(this, FilterOptionBase.optionRequestCode.REQ_KEYWORD);
        addFilterOptions(mEditKeyword);

        mDateTimeOption = new FilterOptionDateTime(this, FilterOptionBase.optionRequestCode.REQ_DATE_TIME);
        addFilterOptions(mDateTimeOption);

        addFilterSpace();

        mLockOption = new FilterOptionBoolean(this, getString(R.string.event_archive), FilterOptionBase.optionRequestCode.REQ_LOCK);
        addFilterOptions(mLockOption);
    }

    @Override
    protected void updateOptionsData() {
        // Reads mCloneFilterModel, so initCloneModel must have produced the clone first. The lock
        // value passes through getLockValue in the model-to-option direction.
        mDateTimeOption.setData(new FilterOptionDateTime.DateTimeParam(mCloneFilterModel.mFrom, mCloneFilterModel.mTo));
        mLockOption.setData(new FilterOptionBoolean.BooleanParam(getLockValue(true, mCloneFilterModel.mLock)));
        mEditKeyword.setData(new FilterOptionEditText.Param(mCloneFilterModel.mStrKeyword));
    }

    @Override
    protected SnapshotFilterModel initCloneModel() throws CloneNotSupportedException{
        // Works on a clone, so edits here stay away from the controller unless exportModel hands
        // them over.
        return SnapshotListViewController.getInstance().getFilterModel().clone();
    }

    @Override
    protected boolean exportModel() {
        boolean bl = false;
        // When the values differ, the controller is given this clone instance itself. An identical
        // filter returns false and leaves the controller untouched.
        if(!mCloneFilterModel.isTheSameValue(SnapshotListViewController.getInstance().getFilterModel())){
            bl = true;
            SnapshotListViewController.getInstance().setFilterModel(mCloneFilterModel);
        }
        return bl;
    }

    @Override
    protected void resetModel() {
        mCloneFilterModel.reset();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SnapshotFilterModel filterData = mCloneFilterModel;
        // Only a RESULT_OK reply changes the clone. The request code picks which option parses the
        // data, and a code that matches neither option is ignored.
        if (Activity.RESULT_OK == resultCode) {
            if (mLockOption.isTheSameRequestCode(requestCode)) {
                FilterOptionBoolean.BooleanParam param = mLockOption.parse(data, requestCode);
                filterData.mLock = getLockValue(false, param.mSelectValue);
            }else if(mDateTimeOption.isTheSameRequestCode(requestCode)){
                FilterOptionDateTime.DateTimeParam param = mDateTimeOption.parse(data, requestCode);
                filterData.mFrom = param.mFrom;
                filterData.mTo = param.mTo;
            }
        }
    }

    /**
     * Maps lock values between option and model: input true looks up by key, and false finds the
     * key holding the given value. The table maps 0, 1 and 2 to themselves, so 2 stays 2 either
     * way. Outside 0 to 2, get returns null, which throws when unboxed to int, and indexOfValue
     * returns -1, which makes keyAt fail.
     */
    private int getLockValue(boolean input, int type) {
        SparseArray<Integer> sparseIntArray = new SparseArray<Integer>();
        sparseIntArray.append(0, 0);
        sparseIntArray.append(1, 1);
        sparseIntArray.append(2, 2);

        if (input) {
            return sparseIntArray.get(type);
        } else {
            return sparseIntArray.keyAt(sparseIntArray.indexOfValue(type));
        }
    }
}
