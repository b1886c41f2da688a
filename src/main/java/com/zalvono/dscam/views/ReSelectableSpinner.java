package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A spinner that tells its listener of every pick, also when the item picked is the one already
 * selected (a plain Spinner stays silent then), so "select all" can be picked twice in a row.
 */
public class ReSelectableSpinner extends Spinner {
    public ReSelectableSpinner(Context context) {
        super(context);
    }

    public ReSelectableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReSelectableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
