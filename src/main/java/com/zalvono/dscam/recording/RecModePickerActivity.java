/*
 * Lets the user choose which recording modes the recording list filter accepts, editing the shared
 * RECLIST filter model in place. onCreate builds the view, wires the list clicks and then loads
 * the model, which sets the "any mode" switch from it. Turning the switch on checks every mode and
 * hides the per-mode list. Turning it off shows the list again with the checks left as they were.
 * Each item tap changes its mode model at once, while the switch state is written back only in
 * finish.
 */
package com.zalvono.dscam.recording;

import android.os.Bundle;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.ToolbarActivity;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.views.RecModeFilterListView;

public class RecModePickerActivity extends ToolbarActivity {

    @BindView(R.id.switch_any)
    protected Switch mSwitchAny;
    @BindView(R.id.layout_any)
    protected ConstraintLayout mLayoutAny;
    @BindView(R.id.layout_list_filters)
    protected RecModeFilterListView mLayoutListFilter;
    @BindView(R.id.list_filters)
    protected ListView mListFilter;

    private RecFilterModel mRecFilterModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initList();
        updateDataFromFilterModel();
    }

    @Override
    public void finish() {
        // The switch state reaches the shared model only here, when the screen closes, whereas
        // item checks were already written as they were tapped.
        mRecFilterModel.setAnyRecMode(mSwitchAny.isChecked());
        super.finish();
    }

    private void initView() {
        setContentView(R.layout.activity_simple_back_key);
        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.str_recording_mode));

        FrameLayout container = findViewById(R.id.container);
        // Inflated with no parent and then added to the content container, so ButterKnife binds
        // against this subtree rather than the activity root.
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_list_rec_mode, null);

        container.addView(view);
        ButterKnife.bind(this, view);

        mSwitchAny.setOnCheckedChangeListener((buttonView, isChecked) -> updateSelectedRecModeList());
        // Tapping anywhere on the row toggles the switch, which in turn fires the listener above.
        mLayoutAny.setOnClickListener(v -> mSwitchAny.setChecked(!mSwitchAny.isChecked()));
    }

    private void updateSelectedRecModeList() {
        boolean isSwitchChecked = mSwitchAny.isChecked();
        // Switching off does not clear any checks, so after the switch has been on, every mode is
        // still checked when the list reappears.
        if (isSwitchChecked) {
            for (RecModeFilterModel recModeFilterModel : mRecFilterModel.getRecModeList()) {
                recModeFilterModel.setChecked(true);
            }
        }

        mLayoutListFilter.setVisibility(isSwitchChecked ? View.GONE : View.VISIBLE);
    }

    private void initList() {
        mListFilter.setOnItemClickListener((parent, view, position, id) -> {
            RecModeFilterModel recModeFilterModel = ((RecModeFilterListView.RecModeFilterListAdapter) mListFilter.getAdapter()).getItem(position);
            recModeFilterModel.setChecked(!recModeFilterModel.isChecked());
        });
    }

    private void updateDataFromFilterModel() {
        mRecFilterModel = RecFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST);
        // This must run after initView: the switch listener reads mRecFilterModel, so the model is
        // assigned before setChecked can fire it.
        mSwitchAny.setChecked(mRecFilterModel.isAnyRecMode());
    }
}
