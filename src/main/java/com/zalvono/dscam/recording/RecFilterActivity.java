/*
 * Edits the shared RECLIST RecFilterModel through a list of rows (source, camera, lock, recording
 * mode) plus a date/time option added in code. Tapping a row opens a picker. The lock and
 * date/time pickers return values through onActivityResult. The other pickers are started without
 * a result and, as onResume re-reading the model implies, write to the shared model themselves.
 * init stores a clone of the model as the last committed state. Cancel and back restore that clone
 * and return result 2, while Finish keeps the edits and returns 1, or 3 when a previously active
 * filter has been cleared.
 */
package com.zalvono.dscam.recording;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.CameraPickerActivity;
import com.zalvono.dscam.activities.SelectBooleanActivity;
import com.zalvono.dscam.activities.SourcePickerActivity;
import com.zalvono.dscam.activities.ToolbarActivity;
import com.zalvono.dscam.filter.FilterOptionBase;
import com.zalvono.dscam.filter.FilterOptionDateTime;
import com.zalvono.dscam.filter.FilterOptionDateTime.DateTimeParam;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.models.SourceFilterListModel.SourceFilterType;
import com.zalvono.dscam.recording.RecFilterModel.LockStatus;
import com.zalvono.dscam.utils.SynoUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecFilterActivity extends ToolbarActivity {
    private static final String TAG = RecFilterActivity.class.getSimpleName();

    @BindView(R.id.toolbar_cancel)
    TextView mTvCancel;
    @BindView(R.id.toolbar_finish)
    TextView mTvFinish;
    @BindView(R.id.source)
    ConstraintLayout mLayoutSource;
    @BindView(R.id.camera)
    ConstraintLayout mLayoutCamera;
    @BindView(R.id.lock)
    ConstraintLayout mLayoutLock;
    @BindView(R.id.mode)
    ConstraintLayout mLayoutMode;
    @BindView(R.id.text_reset)
    TextView mTvReset;

    /**
     * These second-line labels are looked up inside each row layout by init, not bound by
     * ButterKnife, because every row reuses the same child ids.
     */
    TextView mTvSourceDesc;
    TextView mTvCameraDesc;
    TextView mTvLockDesc;
    TextView mTvModeDesc;

    FilterOptionDateTime mOptDateTime;
    /**
     * Snapshot used by restoreFilter and applyFilter; it stays null if cloning fails in init.
     */
    RecFilterModel mLastCommittedModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rec_filter_settings);
        setToolBar(R.id.toolbar_event_filter);

        getSupportActionBar().setTitle(null);

        // Binding must come before init, which dereferences the bound rows and buttons.
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes after returning from any picker, since pickers started without a result change
        // the shared model directly.
        updateFilterDesc();
    }

    /**
     * handle activity result for the lock status and date/time pickers
     *
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode  The integer result code returned by the child activity
     *                    through its setResult().
     * @param data        An Intent, which can return result data to the caller
     *                    (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // request code 10: lock status picker
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            if (data.hasExtra(SelectBooleanActivity.DATA_VALUE)) {
                // Falls back to "any" for every picker value other than 1 or 2, for example 0.
                int lockStatus = LockStatus.LS_ANY.ordinal();
                int lock = data.getIntExtra(SelectBooleanActivity.DATA_VALUE, 0);
                // 2: unlocked, 1: locked, otherwise any
                if (2 == lock) {
                    lockStatus = LockStatus.LS_UNLOCKED.ordinal();
                } else if (1 == lock) {
                    lockStatus = LockStatus.LS_LOCKED.ordinal();
                }
                // Only the model is changed here; onResume, which runs after this callback,
                // refreshes the labels.
                RecFilterModel.getInstance(SourceFilterType.RECLIST).setLocked(lockStatus);
            }
        }

        // The date/time option owns its request code, so this branch runs only for results it
        // started.
        if (resultCode == Activity.RESULT_OK && mOptDateTime.isTheSameRequestCode(requestCode)) {
            FilterOptionDateTime.DateTimeParam dtp = mOptDateTime.parse(data, requestCode);
            // The picker times are multiplied by 1000 into milliseconds for Date, so 1,700,000,000
            // becomes 1,700,000,000,000. When a bound is "any", only the flag is set and the
            // stored time is left as it was.
            if (DateTimeParam.isAnyTime(dtp.mFrom)) {
                RecFilterModel.getInstance(SourceFilterType.RECLIST).setAnyTimeFrom(true);
            } else {
                RecFilterModel.getInstance(SourceFilterType.RECLIST).setAnyTimeFrom(false);
                RecFilterModel.getInstance(SourceFilterType.RECLIST).setTimeFrom(new Date(dtp.mFrom * 1000L));
            }
            if (DateTimeParam.isAnyTime(dtp.mTo)) {
                RecFilterModel.getInstance(SourceFilterType.RECLIST).setAnyTimeTo(true);
            } else {
                RecFilterModel.getInstance(SourceFilterType.RECLIST).setAnyTimeTo(false);
                RecFilterModel.getInstance(SourceFilterType.RECLIST).setTimeTo(new Date(dtp.mTo * 1000L));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like Cancel, undoing edits instead of just closing the screen.
        restoreFilter();
    }

    private void updateFilterDesc() {
        RecFilterModel filter = RecFilterModel.getInstance(SourceFilterType.RECLIST);

        // The date/time option is filled from the model's stored times on every refresh.
        mOptDateTime.setData(new FilterOptionDateTime.DateTimeParam(filter.getTimeFrom(), filter.getTimeTo()));

        int ownerDsid = filter.getOwnerDsId();
        // The source text changes only when the owner id is in the CMS map: id 0 shows the
        // localhost label and any other id shows the entry's name. An id missing from the map
        // leaves the previous text.
        CmsModel cmsModel = CmsListModel.getInstance().getCmsMap().get(ownerDsid);
        if (null != cmsModel) {
            mTvSourceDesc.setText(ownerDsid == 0 ? SynoUtils.getString(R.string.localhost) : cmsModel.getName());
        }

        if (filter.isAnyCamera()) {
            mTvCameraDesc.setText(R.string.str_any);
        } else {
            String str_cameras_count = getString(R.string.str_cameras_count);
            // Counts only checked cameras among those returned for playback privilege, for example
            // 3 checked gives the count string formatted with 3.
            int id_cams_count = 0;
            List<CamModel> cameraModels = filter.getFilteredCameraList(Common.CameraPriv.CAM_AUTH_PLAYBACK);
            for (CamModel cameraModel : cameraModels) {
                if (cameraModel.isChecked()) {
                    id_cams_count++;
                }
            }
            mTvCameraDesc.setText(String.format(Locale.getDefault(), str_cameras_count, id_cams_count));
        }

        // A lock value matching none of the three ordinals leaves the label unchanged.
        if (LockStatus.LS_ANY.ordinal() == filter.getLocked()) {
            mTvLockDesc.setText(R.string.str_any);
        } else if (LockStatus.LS_LOCKED.ordinal() == filter.getLocked()) {
            mTvLockDesc.setText(R.string.str_yes);
        } else if (LockStatus.LS_UNLOCKED.ordinal() == filter.getLocked()) {
            mTvLockDesc.setText(R.string.str_no);
        }

        if (filter.isAnyRecMode()) {
            mTvModeDesc.setText(R.string.str_any);
        } else {
            mTvModeDesc.setText(getRecModeDesc());
        }
    }

    private void init() {

        // The option is inserted at index 0, so it appears above every row declared in the layout.
        mOptDateTime = new FilterOptionDateTime(this, FilterOptionBase.optionRequestCode.REQ_DATE_TIME);
        ((LinearLayout)this.findViewById(R.id.filter_options_container)).addView(mOptDateTime, 0);

        ((TextView) mLayoutSource.findViewById(R.id.text_first_line)).setText(R.string.str_source);
        ((TextView) mLayoutCamera.findViewById(R.id.text_first_line)).setText(R.string.str_camera);
        ((TextView) mLayoutLock.findViewById(R.id.text_first_line)).setText(R.string.event_archive);
        ((TextView) mLayoutMode.findViewById(R.id.text_first_line)).setText(R.string.str_recording_mode);

        // Placeholder texts only; updateFilterDesc in onResume replaces them with the model's
        // values.
        mTvSourceDesc = mLayoutSource.findViewById(R.id.text_second_line);
        mTvSourceDesc.setText(R.string.localhost);

        mTvCameraDesc = mLayoutCamera.findViewById(R.id.text_second_line);
        mTvCameraDesc.setText(R.string.str_any);

        mTvLockDesc = mLayoutLock.findViewById(R.id.text_second_line);
        mTvLockDesc.setText(R.string.str_any);

        mTvModeDesc = mLayoutMode.findViewById(R.id.text_second_line);
        mTvModeDesc.setText(R.string.str_any);

        mTvCancel.setOnClickListener(view -> restoreFilter());

        mTvFinish.setOnClickListener(view -> applyFilter());

        mLayoutSource.setOnClickListener(view -> {
            Intent intent = new Intent(RecFilterActivity.this, SourcePickerActivity.class);
            // The RECLIST ordinal tells the source picker which filter type it is editing.
            intent.putExtra(SourcePickerActivity.SZK_SOURCE_FROM, SourceFilterType.RECLIST.ordinal());
            startActivity(intent);
        });

        mLayoutCamera.setOnClickListener(view -> {
            Intent intent = new Intent(RecFilterActivity.this, CameraPickerActivity.class);
            startActivity(intent);
        });

        mLayoutLock.setOnClickListener(view -> {
            Intent intent = new Intent(RecFilterActivity.this, SelectBooleanActivity.class);
            // The reverse of the mapping in onActivityResult, so the picker opens on the current
            // value: LS_LOCKED sends 1, LS_UNLOCKED sends 2, anything else sends 0.
            int locked = RecFilterModel.getInstance(SourceFilterType.RECLIST).getLocked();
            // 2: unlocked, 1: locked, 0: any
            int lockValue = 0;
            if (LockStatus.LS_UNLOCKED.ordinal() == locked) {
                lockValue = 2;
            } else if (LockStatus.LS_LOCKED.ordinal() == locked) {
                lockValue = 1;
            }
            intent.putExtra(SelectBooleanActivity.TITLE, getString(R.string.event_archive));
            intent.putExtra(SelectBooleanActivity.DATA_VALUE, lockValue);
            // Request code 10 must match the check in onActivityResult.
            startActivityForResult(intent, 10);
        });

        mLayoutMode.setOnClickListener(view -> {
            Intent intent = new Intent(RecFilterActivity.this, RecModePickerActivity.class);
            startActivity(intent);
        });

        mTvReset.setOnClickListener(view -> resetFilter());

        try {
            // The snapshot is taken once per screen, so Cancel undoes every change made during
            // this visit, including a Reset.
            mLastCommittedModel = RecFilterModel.getInstance(SourceFilterType.RECLIST).clone();
        } catch (Exception e) {
            // On failure the error is only logged and mLastCommittedModel stays null.
            Log.e(TAG, "Clone exception: " + e);
        }
    }

    private void resetFilter() {
        RecFilterModel model = RecFilterModel.getInstance(SourceFilterType.RECLIST);
        // Resets the shared model to local source, all cameras, any time, any mode and any lock
        // status, but keeps the screen open. Cancel can still restore the snapshot.
        model.setOwnerDsId(0);
        model.resetFilteredCameraList(false);
        model.setAnyTimeFrom(true);
        model.setAnyTimeTo(true);
        model.setAnyCamera(true);
        model.setAnyRecMode(true);
        model.setLocked(LockStatus.LS_ANY.ordinal());
        updateFilterDesc();
    }

    private void restoreFilter() {
        // Copying the snapshot back undoes edits that pickers wrote directly into the shared
        // model.
        RecFilterModel.getInstance(SourceFilterType.RECLIST).restoreFromModel(SourceFilterType.RECLIST, mLastCommittedModel);
        // 2: cancelled
        setResult(2);
        finish();
    }

    private void applyFilter() {
        // Tell whether need to reset all. if last status is unfilter.
        if (!RecFilterModel.getInstance(SourceFilterType.RECLIST).isFiltered(SourceFilterType.RECLIST) &&
                mLastCommittedModel.isFiltered(SourceFilterType.RECLIST)) {
            setResult(3);
        } else {
            setResult(1);
        }
        finish();
    }

    private String getRecModeDesc() {
        List<RecModeFilterModel> recModeFilterModels = RecFilterModel.getInstance(SourceFilterType.RECLIST).getRecModeList();
        StringBuilder sb = new StringBuilder();

        // Labels follow the order of the model's list, since each entry matches at most one id
        // test. For example, checked ids 1 then 3 give the motion label, then ", ", then the
        // manual label. Ids 2 and 7 share one format string, filled with 1 and 2. Ids without a
        // test are skipped, and an empty result gives an empty string.
        for (RecModeFilterModel recModeModel : recModeFilterModels) {
            int recMode = recModeModel.getRecModeId();
            boolean isChecked = recModeModel.isChecked();
            if (9 == recMode && isChecked) {
                if (sb.length() != 0)
                    sb.append(", ");
                sb.append(getString(R.string.advanced_continuous_recording));
            }
            if (4 == recMode && isChecked) {
                if (sb.length() != 0)
                    sb.append(", ");
                sb.append(getString(R.string.camera_external_recording));
            }
            if (3 == recMode && isChecked) {
                if (sb.length() != 0)
                    sb.append(", ");
                sb.append(getString(R.string.camera_manual_recording_header));
            }
            if (1 == recMode && isChecked) {
                if (sb.length() != 0)
                    sb.append(", ");
                sb.append(getString(R.string.camera_motion_detection));
            }
            if (6 == recMode && isChecked) {
                if (sb.length() != 0)
                    sb.append(", ");
                sb.append(getString(R.string.camera_edge_recording));
            }
            if (8 == recMode && isChecked) {
                if (sb.length() != 0)
                    sb.append(", ");
                sb.append(getString(R.string.camera_action_rule_recording));
            }
            if (2 == recMode && isChecked) {
                if (sb.length() != 0)
                    sb.append(", ");
                sb.append(String.format(Locale.getDefault(), getString(R.string.camera_custom_recording_num), 1));
            }
            if (7 == recMode && isChecked) {
                if (sb.length() != 0)
                    sb.append(", ");
                sb.append(String.format(Locale.getDefault(), getString(R.string.camera_custom_recording_num), 2));
            }
            // Omit other mode.
        }
        return sb.toString();
    }
}
