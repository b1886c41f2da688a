/*
 * Lets the user pick any, yes or no for a setting and returns the choice as an int result. The
 * title, starting value and optional label resource ids arrive as intent extras. onCreate builds
 * the views, wires the listeners and applies the starting value, then hides the yes and no choices
 * while the any switch is on. finish is overridden, so every close that goes through it returns
 * the current choice in DATA_VALUE with RESULT_OK.
 */
package com.zalvono.dscam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dscam.R;

public class SelectBooleanActivity extends ToolbarActivity {

    /**
     * Request code a caller may use when starting this screen for a result.
     */
    public static final int REQUEST_SELECT_BOOLEAN = 10;

    public static String TITLE = "title";
    public static String DATA_VALUE = "data_value";
    // Optional string resource ids for the yes and no labels.
    public static String RES_YES = "res_yes";
    public static String RES_NO = "res_no";

    /**
     * Values carried in DATA_VALUE in both directions; a missing extra counts as ANY.
     */
    public static final int SELECT_DATA_ANY = 0;
    public static final int SELECT_DATA_YES = 1;
    public static final int SELECT_DATA_NO = 2;

    // constraint layout any
    @BindView(R.id.layout_any) protected ConstraintLayout mLayoutAny;
    @BindView(R.id.switch_any) protected Switch mSwitchAny;
    @BindView(R.id.checktext_yes) protected CheckedTextView mCheckYes;
    @BindView(R.id.checktext_no) protected CheckedTextView mCheckNo;

    // title
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get title
        mTitle = getIntent().getStringExtra(TITLE);

        // Get selected item any/yes/no
        int selectDataValue = getIntent().getIntExtra(DATA_VALUE, SELECT_DATA_ANY);

        // Udpate UI
        initView();

        // element listener
        setElementListener();

        // update data value to UI
        applyData2UI(selectDataValue);

        // Update option layout
        updateOptionLayout();
    }

    /**
     * Overridden so the result is set right before the activity finishes, whichever path closed
     * it.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();

        // update selected data to previous activity
        intent.putExtra(DATA_VALUE, getSelectDataFromUI());

        // set result
        setResult(RESULT_OK, intent);

        // finish current activity
        super.finish();
    }

    // private method
    private void initView() {
        // The picker layout is inflated into the shared container frame. Binding against that
        // inflated root makes the annotated fields point at its views.
        setContentView(R.layout.activity_container);

        setToolBar(com.zalvono.svslib.core.R.id.toolbar);

        setDisplayHomeAsUpEnabled(true);

        setTitle(mTitle);

        FrameLayout parentLayout = findViewById(com.zalvono.svslib.core.R.id.container);

        ScrollView scrollViewForActivity = (ScrollView) LayoutInflater.from(this).inflate(R.layout.activity_select_boolean, null);

        parentLayout.addView(scrollViewForActivity);

        ButterKnife.bind(this, scrollViewForActivity);

        // A value of 0 means no resource id was given, so the layout's own labels stay.
        int resYes = getIntent().getIntExtra(RES_YES, 0);
        int resNo = getIntent().getIntExtra(RES_NO, 0);
        if (resYes != 0) mCheckYes.setText(resYes);
        if (resNo != 0) mCheckNo.setText(resNo);
    }

    /**
     * Yes and no act as a radio pair, where tapping one checks it and unchecks the other. Tapping
     * the any row toggles the switch, and the switch's change listener then shows or hides the
     * pair.
     */
    private void setElementListener() {
        // switch any
        mSwitchAny.setOnCheckedChangeListener((b, checked) -> updateOptionLayout());

        // layout any
        mLayoutAny.setOnClickListener(v -> mSwitchAny.setChecked(!mSwitchAny.isChecked()));

        // check yes
        mCheckYes.setOnClickListener(view -> {
            mCheckYes.setChecked(true);
            mCheckNo.setChecked(false);
        });

        // check no
        mCheckNo.setOnClickListener(view -> {
            mCheckNo.setChecked(true);
            mCheckYes.setChecked(false);
        });
    }

    private void updateOptionLayout() {
        // Any checked >> hide yes and no option
        final boolean checked = mSwitchAny.isChecked();
        mCheckYes.setVisibility(checked ? View.GONE : View.VISIBLE);
        mCheckNo.setVisibility(checked ? View.GONE : View.VISIBLE);
    }

    /**
     * ANY checks yes as well, so switching any off later shows yes as picked. For example, 0 gives
     * switch on, yes on, no off; 1 gives switch off, yes on; 2 gives switch off, yes off, no on;
     * other values leave all three off.
     */
    private void applyData2UI(int selectedData) {
        // Any checked >> any checked
        mSwitchAny.setChecked(selectedData == SELECT_DATA_ANY);

        // YES checked >> any/yes checked
        mCheckYes.setChecked(selectedData == SELECT_DATA_ANY || selectedData == SELECT_DATA_YES);

        // NO checked >> set no checked
        mCheckNo.setChecked(selectedData == SELECT_DATA_NO);
    }

    /**
     * The switch wins. Otherwise the result follows the yes box alone, so with neither box checked
     * it reports NO.
     */
    private int getSelectDataFromUI() {
        // Any checked >> Any
        if (mSwitchAny.isChecked()) {
            return SELECT_DATA_ANY;
        }

        // YES checked >> Yes
        if (mCheckYes.isChecked()) {
            return SELECT_DATA_YES;
        } else {
            // yes unchecked >> No
            return SELECT_DATA_NO;
        }
    }
}
