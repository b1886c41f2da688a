/*
 * A filter screen for the camera list that edits a clone of the shared CAMERALIST
 * RecPageFilterModel through three options: keyword, source and camera status. initCloneModel
 * supplies the copy, and updateOptionsData pushes its values into the option views. Picker results
 * come back through onActivityResult and are written into the clone. exportModel copies the clone
 * into the shared instance only when the two differ, and reports whether it did so. resetModel
 * returns the clone to its default values.
 */
package com.zalvono.dscam.camera;

import android.content.Intent;

import com.zalvono.dscam.activities.BaseFilterActivity;
import com.zalvono.dscam.filter.FilterOptionBase;
import com.zalvono.dscam.filter.FilterOptionCamStatus;
import com.zalvono.dscam.filter.FilterOptionEditText;
import com.zalvono.dscam.filter.FilterOptionSource;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.recording.RecPageFilterModel;

public class CameraFilterActivity extends BaseFilterActivity<RecPageFilterModel> {

    FilterOptionEditText mEditKeyword = null;
    FilterOptionSource mSource = null;
    FilterOptionCamStatus mCamStatus = null;

    // protected
    @Override
    protected void initOptions() {
        mEditKeyword = new FilterOptionEditText(this, FilterOptionBase.optionRequestCode.REQ_DATE_TIME);
        addFilterOptions(mEditKeyword);
        // Inserts a gap between the keyword field and the other options.
        addFilterSpace();

        mSource = new FilterOptionSource(this, FilterOptionBase.optionRequestCode.REQ_SOURCE);
        addFilterOptions(mSource);

        mCamStatus = new FilterOptionCamStatus(this, FilterOptionBase.optionRequestCode.REQ_CAM_STATUS);
        addFilterOptions(mCamStatus);

    }

    @Override
    protected void updateOptionsData() {
        // set text into view
        Common.SourceType sourceType = mCloneFilterModel.getSourceType();
        // The source id depends on the type. SERVER uses the owner DS id, GROUP uses the group id,
        // and any other type such as ALL gets 0.
        int sourceId = (Common.SourceType.SERVER == sourceType) ? mCloneFilterModel.getOwnerDsId() : (Common.SourceType.GROUP == sourceType) ? mCloneFilterModel.getGroupId() : 0;

        mEditKeyword.setData(new FilterOptionEditText.Param(mCloneFilterModel.getKeyword()));

        mSource.setData(new FilterOptionSource.SourceParam(sourceType, sourceId));

        // Both the any flag and the stored status are passed, so the option keeps the last
        // specific status even while "any" is on.
        mCamStatus.setData(new FilterOptionCamStatus.CamStatusParam(mCloneFilterModel.isAnyCamStatus(), mCloneFilterModel.getCamStatus()));
    }

    @Override
    protected RecPageFilterModel initCloneModel() throws CloneNotSupportedException {
        // The edits go to a copy, so the shared filter stays unchanged until exportModel succeeds.
        return RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.CAMERALIST).clone();
    }

    @Override
    protected boolean exportModel() {
        RecPageFilterModel filter = RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.CAMERALIST);
        // A true result means the shared model was overwritten, while false means it was left as
        // it was.
        if (!mCloneFilterModel.isTheSameValue(SourceFilterListModel.SourceFilterType.CAMERALIST, filter)) {
            filter.setFilterModel(SourceFilterListModel.SourceFilterType.CAMERALIST, mCloneFilterModel);
            return true;
        }
        return false;
    }

    @Override
    protected void resetModel() {
        // Only these three fields are reset. The stored camStatus, owner DS id and group id keep
        // their values, and the any flag disables the status filter.
        mCloneFilterModel.setKeyword("");
        mCloneFilterModel.setAnyCamStatus(true);
        mCloneFilterModel.setSourceType(Common.SourceType.ALL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picker results leave the clone unchanged.
        if (RESULT_OK == resultCode) {
            // Request codes are compared as optionRequestCode ordinals, the same enum the options
            // were created with in initOptions.
            if (FilterOptionBase.optionRequestCode.REQ_CAM_STATUS.ordinal() == requestCode) {
                FilterOptionCamStatus.CamStatusParam camStatusParam = mCamStatus.parse(data, requestCode);
                mCloneFilterModel.setAnyCamStatus(camStatusParam.isAny);
                mCloneFilterModel.setCamStatus(camStatusParam.status);

            } else if (FilterOptionBase.optionRequestCode.REQ_SOURCE.ordinal() == requestCode) {
                FilterOptionSource.SourceParam sourceParam = mSource.parse(data, requestCode);

                // For types other than SERVER and GROUP, only the type changes. Any old id stays
                // stored, but updateOptionsData shows 0 for those types.
                mCloneFilterModel.setSourceType(sourceParam.sourceType);
                if (Common.SourceType.SERVER == sourceParam.sourceType) {
                    mCloneFilterModel.setOwnerDsId(sourceParam.sourceId);

                } else if (Common.SourceType.GROUP == sourceParam.sourceType) {
                    mCloneFilterModel.setGroupId(sourceParam.sourceId);
                }
            }
        }
    }
}
