/*
 * Hosts a filter screen whose option views subclasses add into a shared container, around a cloned
 * filter model they build in initCloneModel. onCreate inflates the layout, wires the cancel, done
 * and reset buttons, creates the clone, then calls initOptions. onResume and each reset call
 * updateOptionsData to refresh the views from the clone. Done asks exportModel whether to apply,
 * and the screen reports RESULT_APPLY_FILTER or RESULT_CANCELED to its caller before finishing.
 */
package com.zalvono.dscam.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.LogUtility;

@Deprecated
public abstract class BaseFilterActivity<T> extends ActivityWithLifecycleLog {
    public static final int REQUEST_FILTER = 1001;

    public static final int RESULT_RESET = 2001;
    public static final int RESULT_APPLY_FILTER = 2002;

    protected T mCloneFilterModel = null;
    private LinearLayout mContainer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.base_filter_activity);

        addClickListener();

        findViewById(R.id.filter_scrollview).requestFocus();

        try {
            // If cloning throws, the exception is only logged, mCloneFilterModel stays null and
            // initOptions still runs, so subclasses must cope with a null model.
            mCloneFilterModel = initCloneModel();
        }
        catch (CloneNotSupportedException e) {
            LogUtility.e(getTagName(), "Init clone model Exception", e);
            e.printStackTrace();
        }
        initOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate's initOptions, so the option views exist before they are filled from
        // the model.
        updateOptionsData();
    }

    protected abstract T initCloneModel()throws CloneNotSupportedException;
    protected abstract void initOptions();
    protected abstract void resetModel();
    protected abstract void updateOptionsData();
    protected abstract boolean exportModel();

    public T getCloneFilterModel() {
        return mCloneFilterModel;
    }

    private void addClickListener() {
        findViewById(R.id.filter_button_cancle).setOnClickListener(view -> onCancelClick());
        findViewById(R.id.filter_button_done).setOnClickListener(view -> onDoneClick());
        findViewById(R.id.filter_button_reset).setOnClickListener(view -> onResetClick()); }

    protected void onCancelClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void onDoneClick() {
        // When exportModel returns false the screen finishes with RESULT_CANCELED instead of
        // applying.
        if (exportModel()) {
            setResult(RESULT_APPLY_FILTER);
        }
        else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    protected void onResetClick() {
        // Reset changes only the model; updateOptionsData then redraws the views from it, and the
        // screen stays open.
        resetModel();
        updateOptionsData();
    }

    protected void addFilterOptions(View childView) {
        if (mContainer == null) {
            mContainer = findViewById(R.id.filter_options_container);
        }
        // With three children the new view goes to index 2, ahead of the last child. On an empty
        // container the index is -1, which ViewGroup treats as append.
        mContainer.addView(childView, mContainer.getChildCount() - 1); // insert before the last child
    }

    protected void addFilterSpace() {
        View view = new View(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) SynoUtils.getDimension(R.dimen.common_settings_section_padding)));
        view.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        // mContainer is looked up only in addFilterOptions, so at least one option must be added
        // before a space.
        mContainer.addView(view, mContainer.getChildCount() - 1);
    }
}
