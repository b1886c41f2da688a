package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A spinner that tells its OnItemSelectedListener also when the item already shown is chosen
 * again, so an action such as "select all" can be picked twice in a row.
 */
public class ReSelectableSpinner extends Spinner {

    public ReSelectableSpinner(Context context) {
        super(context);
    }

    public ReSelectableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        // Spinner reports only a change of position; the same one is reported here.
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
