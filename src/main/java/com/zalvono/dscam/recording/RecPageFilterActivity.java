/*
 * Edits the recording-list filter held in the RECLIST instance of RecPageFilterModel and shows a
 * one-line summary for each criterion. init copies that model into mLastCommittedModel before any
 * edits. The source, camera and mode pickers are started without waiting for a result, while the
 * lock and date/time choices come back through onActivityResult and are written into the model.
 * onResume redraws every summary from the model, so returning from any picker refreshes the rows.
 * Cancel and Back copy the snapshot back and return RESULT_CANCELED; Finish keeps the edits and
 * returns 2001 or 2002.
 */
package com.zalvono.dscam.recording;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.CameraPickerActivity;
import com.zalvono.dscam.activities.SelectBooleanActivity;
import com.zalvono.dscam.activities.SourcePickerActivity;
import com.zalvono.dscam.activities.ToolbarActivity;
import com.zalvono.dscam.filter.FilterOptionBase;
import com.zalvono.dscam.filter.FilterOptionDateTime;
import com.zalvono.dscam.filter.FilterOptionDateTimeWeekday;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecPageFilterActivity extends ToolbarActivity {
    /**
     * Both date options are always built and fed data, but init adds only one of them to the
     * layout.
     */
    FilterOptionDateTime mOptDateTime;
    FilterOptionDateTimeWeekday mOptDateTimeWeekday;

    @BindView(R.id.source)
    ConstraintLayout mLayoutSource;
    @BindView(R.id.camera)
    ConstraintLayout mLayoutCamera;
    @BindView(R.id.lock)
    ConstraintLayout mLayoutLock;
    @BindView(R.id.mode)
    ConstraintLayout mLayoutMode;
    @BindView(R.id.tv_reset)
    TextView mTvReset;
    @BindView(R.id.tv_cancel)
    TextView mTvCancel;
    @BindView(R.id.tv_finish)
    TextView mTvFinish;

    /**
     * Each row's description view is looked up in init inside its row layout, because every row
     * uses the same desc id.
     */
    TextView mTvSourceDesc;
    TextView mTvCameraDesc;
    TextView mTvLockDesc;
    TextView mTvModeDesc;

    /**
     * Snapshot taken in init. restoreFilter copies it back and applyFilter compares against it. It
     * stays null if the clone throws.
     */
    RecPageFilterModel mLastCommittedModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rec_filter_settings);
        setToolBar(R.id.toolbar_event_filter);

        getSupportActionBar().setTitle(null);

        // Must run before init, which uses the bound row layouts and buttons.
        ButterKnife.bind(this);

        init();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again after each picker closes, so the summaries always show the
        // model's current state.
        super.onResume();
        updateFilterDesc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);

        // 10 is the request code the lock row uses. Any picker value other than 0, 1 or 2 leaves
        // LS_ANY.
        if (RESULT_OK == resultCode && 10 == requestCode && intentData.hasExtra(SelectBooleanActivity.DATA_VALUE)) {
            int locked = RecPageFilterModel.LockStatus.LS_ANY.ordinal();
            switch (intentData.getIntExtra(SelectBooleanActivity.DATA_VALUE, 0)) {
                case 2:
                    locked = RecPageFilterModel.LockStatus.LS_UNLOCKED.ordinal();
                    break;
                case 1:
                    locked = RecPageFilterModel.LockStatus.LS_LOCKED.ordinal();
                    break;
                case 0:
                    locked = RecPageFilterModel.LockStatus.LS_ANY.ordinal();
                    break;
            }
            RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setLocked(locked);
        }

        // Times arrive in seconds and become Date milliseconds; for example, mFrom 1000 gives
        // Date(1000000). An any-time value sets only the any flag and leaves the stored time as it
        // was.
        if (RESULT_OK == resultCode && mOptDateTime.isTheSameRequestCode(requestCode)) {
            FilterOptionDateTime.DateTimeParam param = mOptDateTime.parse(intentData, requestCode);

            if (FilterOptionDateTime.DateTimeParam.isAnyTime(param.mFrom)) {
                RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setAnyTimeFrom(true);
            } else {
                RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setAnyTimeFrom(false);
                RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setTimeFrom(new Date(param.mFrom * 1000L));
            }
            if (FilterOptionDateTime.DateTimeParam.isAnyTime(param.mTo)) {
                RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setAnyTimeTo(true);
            } else {
                RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setAnyTimeTo(false);
                RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setTimeTo(new Date(param.mTo * 1000L));
            }
        }

        // Dates and hours go to Date unscaled, unlike the seconds above. An empty weekday set
        // means any weekday.
        if (RESULT_OK == resultCode && mOptDateTimeWeekday.isTheSameRequestCode(requestCode)) {
            FilterOptionDateTimeWeekday.DateTimeWeekParam param = mOptDateTimeWeekday.parse(intentData, requestCode);
            RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setAnyDate(param.isDateAny());
            RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setDateFrom(new Date(param.getDateFrom()));
            RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setDateTo(new Date(param.getDateTo()));
            RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setAnyHour(param.isTimeAny());
            RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setHourFrom(new Date(param.getHourFrom()));
            RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setHourTo(new Date(param.getHourTo()));
            RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setAnyWeekday(param.getWeekdayChecked().isEmpty());
            RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).setWeekdayChecked(param.getWeekdayChecked());
        }
    }

    @Override
    public void onBackPressed() {
        // Back throws away the edits just like Cancel. super is not called, because restoreFilter
        // finishes the activity itself.
        restoreFilter();
    }

    /**
     * Pushes the model's values into both date options, then rewrites each row's summary.
     */
    private void updateFilterDesc() {
        final RecPageFilterModel model = RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST);
        {
                mOptDateTime.setData(new FilterOptionDateTime.DateTimeParam(model.getTimeFrom(), model.getTimeTo()));
                mOptDateTimeWeekday.setData(new FilterOptionDateTimeWeekday.DateTimeWeekParam(model.getDateFrom(), model.getDateTo(), model.getHourFrom(), model.getHourTo(), model.isAnyDate(), model.isAnyHour(), model.getWeekdayChecked()));
        }
        // source desc
        int hostId = model.getOwnerDsId();
        // The source text is left unchanged when the host id is not in the CMS map. Host id 0
        // shows localhost instead of the entry's name.
        CmsModel cmsModel = CmsListModel.getInstance().getCmsMap().get(hostId);
        if (cmsModel != null) {
            String desc;
            if (hostId == 0) {
                desc = SynoUtils.getString(R.string.localhost);
            } else {
                desc = cmsModel.getName();
            }
            mTvSourceDesc.setText(desc);
        }

        // camera desc
        if (model.isAnyCamera()) {
            mTvCameraDesc.setText(R.string.str_any);

        } else {
            // Exactly one checked camera shows its name. Any other count, zero included, goes into
            // the count string; three checked cameras format it with 3.
            int counter = 0;
            String itemName = "";
            for (CamModel camModel : model.getFilteredCameraList(CamDefine.CamPrivilege.PLAYBACK)) {
                if (camModel.isChecked()) {
                    counter++;
                    itemName = camModel.getName();
                }
            }
            if (counter == 1) {
                mTvCameraDesc.setText(itemName);
            } else {
                mTvCameraDesc.setText(String.format(Locale.getDefault(), getString(R.string.str_cameras_count), counter));
            }
        }

        // lock desc
        if (RecPageFilterModel.LockStatus.LS_ANY.ordinal() == model.getLocked()) {
            mTvLockDesc.setText(R.string.str_any);
        } else if (RecPageFilterModel.LockStatus.LS_LOCKED.ordinal() == model.getLocked()) {
            mTvLockDesc.setText(R.string.str_yes);
        } else if (RecPageFilterModel.LockStatus.LS_UNLOCKED.ordinal() == model.getLocked()) {
            mTvLockDesc.setText(R.string.str_no);
        }
        // mode desc
        if (model.isAnyRecMode()) {
            mTvModeDesc.setText(R.string.str_any);
        } else {
            // Can be empty when no listed mode is checked even though any-mode is off.
            mTvModeDesc.setText(getRecModeDesc());
        }
    }

    /**
     * Adds just one date option, at the top of the container, depending on server support. It sets
     * the fixed titles and placeholder descriptions that onResume then replaces, and wires the
     * clicks.
     */
    @SuppressWarnings("ConstantConditions")
    private void init() {
        mOptDateTime = new FilterOptionDateTime(this, FilterOptionBase.optionRequestCode.REQ_DATE_TIME);
        mOptDateTimeWeekday = new FilterOptionDateTimeWeekday(this, FilterOptionBase.optionRequestCode.REQ_DATE_TIME_WEEK);
        if (SVSPkgVersionUtils.INSTANCE.isSupportRecordingAdvFilter()) {
            ((LinearLayout) findViewById(R.id.filter_options_container)).addView(mOptDateTimeWeekday, 0);
        } else {
            ((LinearLayout) findViewById(R.id.filter_options_container)).addView(mOptDateTime, 0);
        }

        // initial text of layoutSource, layoutCamera ...
        ((TextView) mLayoutSource.findViewById(R.id.title)).setText(R.string.str_source);
        ((TextView) mLayoutCamera.findViewById(R.id.title)).setText(R.string.str_camera);
        ((TextView) mLayoutLock.findViewById(R.id.title)).setText(R.string.event_archive);
        ((TextView) mLayoutMode.findViewById(R.id.title)).setText(R.string.str_recording_mode);

        mTvSourceDesc = mLayoutSource.findViewById(R.id.desc);
        mTvSourceDesc.setText(R.string.localhost);
        mTvCameraDesc = mLayoutCamera.findViewById(R.id.desc);
        mTvCameraDesc.setText(R.string.str_any);
        mTvLockDesc = mLayoutLock.findViewById(R.id.desc);
        mTvLockDesc.setText(R.string.str_any);
        mTvModeDesc = mLayoutMode.findViewById(R.id.desc);
        mTvModeDesc.setText(R.string.str_any);

        // Cancel undoes every edit made since the snapshot, including resets.
        mTvCancel.setOnClickListener(v -> restoreFilter());
        mTvFinish.setOnClickListener(v -> applyFilter());

        mLayoutSource.setOnClickListener(v -> {
            Intent intent = new Intent(RecPageFilterActivity.this, SourcePickerActivity.class);
            intent.putExtra(SourcePickerActivity.SZK_SOURCE_FROM, SourceFilterListModel.SourceFilterType.RECLIST.ordinal());
            // Passes the RECLIST ordinal so the source picker edits this list's filter.
            SynoUtils.startActivityWithFlag(getTagName(), RecPageFilterActivity.this, intent);
        });

        mLayoutCamera.setOnClickListener(v -> {
            Intent intent = new Intent(RecPageFilterActivity.this, CameraPickerActivity.class);
            SynoUtils.startActivityWithFlag(getTagName(), RecPageFilterActivity.this, intent);
        });

        mLayoutLock.setOnClickListener(v -> {
            Intent intent = new Intent(RecPageFilterActivity.this, SelectBooleanActivity.class);
            // 2 = unlocked, 1 = locked, 0 = any
            int locked = RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).getLocked();
            // Turns the stored LockStatus ordinal into the picker's value so the picker opens on
            // the current choice.
            int value = RecPageFilterModel.LockStatus.LS_UNLOCKED.ordinal() == locked ? 2
                    : RecPageFilterModel.LockStatus.LS_LOCKED.ordinal() == locked ? 1 : 0;
            intent.putExtra(SelectBooleanActivity.DATA_VALUE, value);
            intent.putExtra(SelectBooleanActivity.TITLE, getString(R.string.event_archive));
            SynoUtils.startActivityForResultWithFlag(getTagName(), RecPageFilterActivity.this, intent, 10);
        });

        mLayoutMode.setOnClickListener(v -> {
            Intent intent = new Intent(RecPageFilterActivity.this, RecPageModePickerActivity.class);
            SynoUtils.startActivityWithFlag(getTagName(), RecPageFilterActivity.this, intent);
        });

        mTvReset.setOnClickListener(v -> resetFilter());

        // The snapshot is taken last. If clone fails, the error is logged and mLastCommittedModel
        // stays null.
        try {
            mLastCommittedModel = RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).clone();
        } catch (Exception ex) {
            LogUtility.e(getTagName(), "Clone recording page filter model Exception", ex);
        }
    }

    /**
     * Sets every criterion to any on the shared model at once, without leaving the screen, so
     * Cancel can still undo it. Only the any flags change; stored times, dates and the lock value
     * are set to their any state.
     */
    private void resetFilter() {
        final RecPageFilterModel model = RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST);
        model.setOwnerDsId(0);
        model.resetFilteredCameraList(false);
        model.setAnyTimeFrom(true);
        model.setAnyTimeTo(true);
        model.setAnyCamera(true);
        model.setAnyRecMode(true);
        model.setLocked(RecPageFilterModel.LockStatus.LS_ANY.ordinal());

        model.setAnyDate(true);
        model.setAnyHour(true);
        model.setAnyWeekday(true);
        updateFilterDesc();
    }

    private void restoreFilter() {
        // Copies the snapshot back into the shared model so picker and reset edits are discarded.
        RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).restoreFromModel(SourceFilterListModel.SourceFilterType.RECLIST, mLastCommittedModel);
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Returns 2001 only when the filter went from filtered to unfiltered. Every other case,
     * including unfiltered both before and after, returns 2002.
     */
    private void applyFilter() {
        // 2001: filter cleared, 2002: filter applied
        if (!RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).isFiltered(SourceFilterListModel.SourceFilterType.RECLIST)
                && mLastCommittedModel.isFiltered(SourceFilterListModel.SourceFilterType.RECLIST)) {
            setResult(2001);
        } else {
            setResult(2002);
        }
        finish();
    }

    /**
     * Joins the names of checked modes in list order; for example, checked ids 1 then 3 give the
     * motion-detection text, a comma, then the manual text. Ids 2 and 7 share one format string,
     * filled with 1 and 2. Unchecked modes and ids outside these eight add nothing.
     */
    @NonNull
    private String getRecModeDesc() {
        List<RecPageModeFilterModel> list = RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).getRecModeList();
        StringBuilder sb = new StringBuilder();
        int id;
        boolean isChecked;

        for (RecPageModeFilterModel model : list) {
            id = model.getRecModeId();
            isChecked = model.isChecked();
            if (9 == id && isChecked) {
                // The comma goes before every entry except the first.
                if (sb.length() != 0) sb.append(", ");
                sb.append(getString(R.string.advanced_continuous_recording));
            }
            if (4 == id && isChecked) {
                if (sb.length() != 0) sb.append(", ");
                sb.append(getString(R.string.camera_external_recording));
            }
            if (3 == id && isChecked) {
                if (sb.length() != 0) sb.append(", ");
                sb.append(getString(R.string.camera_manual_recording_header));
            }
            if (1 == id && isChecked) {
                if (sb.length() != 0) sb.append(", ");
                sb.append(getString(R.string.camera_motion_detection));
            }
            if (6 == id && isChecked) {
                if (sb.length() != 0) sb.append(", ");
                sb.append(getString(R.string.camera_edge_recording));
            }
            if (8 == id && isChecked) {
                if (sb.length() != 0) sb.append(", ");
                sb.append(getString(R.string.camera_action_rule_recording));
            }
            if (2 == id && isChecked) {
                if (sb.length() != 0) sb.append(", ");
                sb.append(String.format(Locale.getDefault(), getString(R.string.camera_custom_recording_num), 1));
            }
            if (7 == id && isChecked) {
                if (sb.length() != 0) sb.append(", ");
                sb.append(String.format(Locale.getDefault(), getString(R.string.camera_custom_recording_num), 2));
            }
        }
        return sb.toString();
    }
}
