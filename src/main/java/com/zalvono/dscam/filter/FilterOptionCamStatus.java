/*
 * A filter row for camera status that holds an "any" flag plus a LegacyCamStatus. The row is built
 * showing the status title and "any" before any data arrives. Clicking opens
 * CamStatusPickerActivity with the title, the status ordinal and the any flag. parse rebuilds a
 * CamStatusParam from the returned extras, and updateOptionValue shows "any" whenever the flag is
 * set, and otherwise shows the status label.
 */
package com.zalvono.dscam.filter;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.camera.CamStatusPickerActivity;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.CamDefine.LegacyCamStatus;

/**
 * The prefab layout for cam status filter.
 */
public class FilterOptionCamStatus extends FilterOptionBase<FilterOptionCamStatus.CamStatusParam> {
    TextView mTvStatusTitle;
    TextView mTvStatusDesc;

    public FilterOptionCamStatus(Activity activity, optionRequestCode reqCode) {
        super(activity, reqCode);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settings_two_line;
    }

    @Override
    protected void addClickListener() {
        findViewById(R.id.layout_container).setOnClickListener(v -> {
            if (mData == null) {
                return;
            }
            Intent intent = new Intent(mFilterActivity, CamStatusPickerActivity.class);
            intent.putExtra(CamStatusPickerActivity.CAM_STATUS_TITLE, mTvStatusTitle.getText());
            // The status travels as its ordinal and comes back as an int that is converted through
            // LegacyCamStatus.Companion.get, so both sides must agree on that numbering.
            // mData.status must be non-null here.
            intent.putExtra(CamStatusPickerActivity.CAM_STATUS_VALUE, mData.status.ordinal());
            intent.putExtra(CamStatusPickerActivity.CAM_STATUS_ANY, mData.isAny);
            SynoUtils.startActivityForResultWithFlag("FilterOptionCamStatus", mFilterActivity, intent, mRequestCode);
        });
    }

    @Override
    protected void updateOptionValue() {
        if (mData == null) {
            return;
        }
        // DELETED is shown with the dedicated R.string.deleted label instead of the resource id
        // the status itself supplies.
        final int statusStrId = LegacyCamStatus.DELETED == mData.status
                ? R.string.deleted
                : mData.status.getResId();
        // When isAny is true, the row shows "any" whatever the status field holds.
        mTvStatusDesc.setText(mData.isAny ? R.string.str_any : statusStrId);
    }

    @Override
    public CamStatusParam parse(Intent intent, int requestCode) {
        // The defaults are any = true and status 0, so a result without these extras reads as
        // "any".
        boolean isAnyStatus = intent.getBooleanExtra(CamStatusPickerActivity.CAM_STATUS_ANY, true);
        int status = intent.getIntExtra(CamStatusPickerActivity.CAM_STATUS_VALUE, 0);
        return new CamStatusParam(isAnyStatus, LegacyCamStatus.Companion.get(status));
    }

    private void initView() {
        mTvStatusTitle = findViewById(R.id.text_first_line);
        mTvStatusDesc = findViewById(R.id.text_second_line);

        // The title and the placeholder are set here, so the row reads correctly before any data
        // is assigned.
        mTvStatusTitle.setText(R.string.str_status);
        mTvStatusDesc.setText(R.string.str_any);
    }

    public static class CamStatusParam {
        public boolean isAny;
        public LegacyCamStatus status;

        public CamStatusParam(boolean isAny, LegacyCamStatus status) {
            this.isAny = isAny;
            this.status = status;
        }
    }
}
