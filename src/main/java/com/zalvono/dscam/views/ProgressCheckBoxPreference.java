package com.zalvono.dscam.views;

import android.content.Context;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;

/**
 * Progress CheckBoxPreference replace CheckBox in Preference with ProgressBar
 */
public class ProgressCheckBoxPreference extends CheckBoxPreference {
    private LinearLayout mCheckboxWidget;
    private ProgressBar mProgressBar;
    /**
     * Read by the delayed runnables in UpdateView, so they act on the latest state, not the state
     * when they were posted.
     */
    private boolean mBlBusy = false;
    /**
     * Delay before the checkbox comes back, so a short busy/idle switch does not flicker.
     */
    private final static int DELAY_MS = 500;

    public ProgressCheckBoxPreference(Context context) {
        super(context);
    }

    /**
     * Set Preference busy or not. If true, show progress on this preference, hide check box.
     *
     * @param blBusy boolean, true : busy, hide check box and show progress; false : not busy, show check box, hide progress.
     */
    public void setStatusBusy(boolean blBusy) {
        mBlBusy = blBusy;
        UpdateView();
    }

    /**
     * Set the check box on this preference.
     * The check box will update when busy status is over.
     *
     * @param checked boolean, true : check box is checked; false : check box is not checked.
     */
    @Override
    public void setChecked(boolean checked) {
        // Setting a value ends the busy state, so the checkbox returns about DELAY_MS later.
        setStatusBusy(false);
        super.setChecked(checked);
    }

    // Adds a hidden progress bar next to the widget frame
    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        // Looks up the platform's widget_frame id. If the layout lacks it, mCheckboxWidget stays
        // null and UpdateView does nothing.
        mCheckboxWidget = view.findViewById(Resources.getSystem().getIdentifier("widget_frame", "id", "android"));

        int size = SynoUtils.getDimension(R.dimen.progress_switch_preference_length);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        int marginRight = SynoUtils.getDimension(R.dimen.progress_switch_preference_margin);
        params.setMargins(0, 0, marginRight, 0);

        mProgressBar = new ProgressBar(view.getContext());
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.setLayoutParams(params);

        ((ViewGroup) view).addView(mProgressBar);

        // Applies any busy state that was set before this view existed.
        UpdateView();

        return view;
    }


    private void UpdateView() {
        // Before onCreateView, setStatusBusy only records the flag.
        if (mProgressBar == null || mCheckboxWidget == null) {
            return;
        }

        // Going busy is posted with no delay. Going idle waits DELAY_MS and then checks the flag
        // again, so becoming busy again within that window cancels the restore.
        if (mBlBusy) {
            mCheckboxWidget.post(() -> mCheckboxWidget.setVisibility(View.GONE));
            mProgressBar.post(() -> mProgressBar.setVisibility(View.VISIBLE));
        } else {
            mCheckboxWidget.postDelayed(() -> {
                if (!mBlBusy) {
                    mCheckboxWidget.setVisibility(View.VISIBLE);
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
