/*
 * Swaps a SwitchPreference's switch for an indeterminate spinner while the preference is marked
 * busy. onCreateView finds the platform widget frame and appends a hidden spinner beside it.
 * setStatusBusy and setChecked store the busy flag and call UpdView, which shows the spinner at
 * once when busy and restores the switch half a second after busy ends. The delayed tasks share
 * the busy flag and read it again when they run.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.content.res.Resources;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;

/**
 * Progress SwitchPreference replace Switch in Preference with Progress Bar
 */
public class ProgressSwitchPreference extends SwitchPreference {
    private LinearLayout mSwitchWidget;
    private ProgressBar mProgressBar;
    /**
     * Read by the delayed tasks in UpdView when they run, not when they are posted.
     */
    private boolean mBlBusy = false;
    private final static int DELAY_MS = 500;

    public boolean isStatusBusy() {
        return mBlBusy;
    }

    public void setStatusBusy(boolean blBusy) {
        mBlBusy = blBusy;
        UpdView();
    }

    /**
     * Set the check box on this preference.
     * The switch will update when busy status is over.
     *
     * @param checked boolean, true : check box is checked; false : check box is not checked.
     */
    @Override
    public void setChecked(boolean checked) {
        // Clearing busy first means a new checked value also ends the spinner, and the switch
        // reappears after DELAY_MS.
        setStatusBusy(false);
        super.setChecked(checked);
    }

    public ProgressSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Adds a hidden progress bar next to the widget frame
    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        // Looked up by the platform ID name widget_frame in the android package.
        mSwitchWidget = view.findViewById(Resources.getSystem().getIdentifier("widget_frame", "id", "android"));

        int size = SynoUtils.getDimension(R.dimen.progress_switch_preference_length);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        int marginRight = SynoUtils.getDimension(R.dimen.progress_switch_preference_margin);
        params.setMargins(0, 0, marginRight, 0);

        mProgressBar = new ProgressBar(view.getContext());
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.setLayoutParams(params);

        ((ViewGroup) view).addView(mProgressBar);

        // Applies a busy state that was set before the view existed.
        UpdView();

        return view;
    }

    private void UpdView() {
        // Before onCreateView has run there is nothing to show, but the flag is still stored and
        // applied later.
        if (mProgressBar == null || mSwitchWidget == null) {
            return;
        }

        if (mBlBusy) {
            mSwitchWidget.post(() -> mSwitchWidget.setVisibility(View.GONE));
            mProgressBar.post(() -> mProgressBar.setVisibility(View.VISIBLE));
        } else {
            // If setStatusBusy(true) follows within 500 ms, these checks see busy again and leave
            // the spinner shown.
            mSwitchWidget.postDelayed(() -> {
                if (!mBlBusy) {
                    mSwitchWidget.setVisibility(View.VISIBLE);
                }
            }, DELAY_MS);
            mProgressBar.postDelayed(() -> {
                if (!mBlBusy) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }, DELAY_MS);
        }
    }
}
