/*
 * Lets the user choose a camera status filter: the caller sends a title, an "any" flag and a
 * status ordinal in the launching intent, updateUi restores them after initView builds the screen,
 * and finish returns both values as the result. While the "any" switch is on, the status list is
 * hidden, and tapping the surrounding row toggles the switch.
 */
package com.zalvono.dscam.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.ToolbarActivity;
import com.zalvono.svslib.core.define.CamDefine;

public class CamStatusPickerActivity extends ToolbarActivity {

    /**
     * Extra key for the status as an ordinal of CamDefine.LegacyCamStatus, used both in the
     * launching intent and in the returned result.
     */
    public static final String CAM_STATUS_VALUE = "cam_status_value";
    public static final String CAM_STATUS_ANY = "cam_status_any";
    public static final String CAM_STATUS_TITLE = "cam_status_title";

    protected Switch mSwitchAny;
    protected ConstraintLayout mLayoutAny;
    protected CamStatusFilterListView mLayoutListFilter;
    protected ListView mListFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        updateUi();
    }

    @Override
    public void finish() {
        // The result is set to RESULT_OK on every exit, including back and up navigation, so the
        // caller always receives the current switch state and checked status; setResult must run
        // before super.finish for the result to be delivered.
        Intent intent = new Intent();
        intent.putExtra(CAM_STATUS_VALUE, mLayoutListFilter.getCheckedCamStatus().ordinal());
        intent.putExtra(CAM_STATUS_ANY, mSwitchAny.isChecked());
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    private void initView() {
        setContentView(R.layout.activity_container);
        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra(CAM_STATUS_TITLE));
        final FrameLayout containerView = findViewById(R.id.container);
        final LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_list_cam_status, null);
        containerView.addView(contentLayout);

        mSwitchAny = contentLayout.findViewById(R.id.switch_any);
        mLayoutAny = contentLayout.findViewById(R.id.layout_any);
        mLayoutListFilter = contentLayout.findViewById(R.id.layout_list_filters);
        mListFilter = contentLayout.findViewById(R.id.list_filters);

        // This listener is the only place that shows or hides the status list, so the setChecked
        // calls in the row click and in updateUi also update the list's visibility.
        mSwitchAny.setOnCheckedChangeListener(((compoundButton, b) -> mLayoutListFilter.setVisibility(mSwitchAny.isChecked() ? View.GONE : View.VISIBLE)));
        mLayoutAny.setOnClickListener(view -> {
            boolean isChecked = !mSwitchAny.isChecked();
            mSwitchAny.setChecked(isChecked);
        });
        // Reads the status the list reports as checked after the click and writes its ordinal back
        // through setCamStatusChecked.
        mListFilter.setOnItemClickListener((adapterView, view, i, l) -> {
            CamDefine.LegacyCamStatus camStatus = mLayoutListFilter.getCheckedCamStatus();
            mLayoutListFilter.setCamStatusChecked(camStatus.ordinal());
        });
    }

    private void updateUi() {
        // A caller that sends no extras gets the switch on and status ordinal 0.
        boolean camStatusAny = getIntent().getBooleanExtra(CAM_STATUS_ANY, true);
        int camStatusValue = getIntent().getIntExtra(CAM_STATUS_VALUE, 0);
        mSwitchAny.setChecked(camStatusAny);
        mLayoutListFilter.setCamStatusChecked(camStatusValue);
    }
}
