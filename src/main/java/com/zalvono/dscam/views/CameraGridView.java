/*
 * A grid list whose column count depends on the device type and orientation: init builds a
 * GridLayoutManager with that count, and an orientation change recomputes it and updates the span
 * count in place.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

import com.zalvono.svslib.ui.utils.SVSUiUtils;

public class CameraGridView extends SwipeListView {

    /**
     * Starts at 1 until init or a configuration change computes the real count.
     */
    private int mColumn = 1;

    public CameraGridView(Context context) {
        super(context);
        setHasFixedSize(true);
    }

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHasFixedSize(true);
    }

    @Override
    protected void init() {
        updateColumnNumber();
        setLayoutManager(new GridLayoutManager(getContext(), mColumn));
    }

    private void updateColumnNumber() {
        boolean isTablet = SVSUiUtils.INSTANCE.isTablet();
        boolean isPortrait = Configuration.ORIENTATION_PORTRAIT == this.getResources().getConfiguration().orientation;
        // Tablets get 2 columns in portrait and 3 otherwise; other devices get 1 and 2. Any
        // orientation that is not portrait counts as landscape here.
        mColumn = isTablet ? (isPortrait ? 2 : 3) : (isPortrait ? 1 : 2);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Undefined orientation values are ignored and keep the current columns.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateLayoutColumn();
        }
    }

    public void updateLayoutColumn() {
        updateColumnNumber();
        // Before init sets a layout manager there is nothing to resize, though mColumn is still
        // updated.
        if (getLayoutManager() == null)
            return;
        ((GridLayoutManager) getLayoutManager()).setSpanCount(mColumn);
        if (getAdapter() != null) {
            // Rebinds every item so the list is laid out again with the new span count.
            getAdapter().notifyDataSetChanged();
        }
    }
}
