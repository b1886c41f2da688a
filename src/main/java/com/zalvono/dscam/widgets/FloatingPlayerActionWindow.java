/*
 * Two-row bottom menu with enable and disable entries whose click handlers and disable-row
 * visibility are set by the caller after construction.
 */
package com.zalvono.dscam.widgets;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.BottomMenuListItemView;

public class FloatingPlayerActionWindow extends BaseAnimaPopupWindow {

    /**
     * Both rows are assigned in the constructor, so the NonNull marking holds once construction
     * finishes.
     */
    @NonNull private BottomMenuListItemView mEnable;
    @NonNull private BottomMenuListItemView mDisable;

    public FloatingPlayerActionWindow(Activity context) {
        super(context);
        addMenuListOptions();
    }

    private void addMenuListOptions() {
        // Adding order sets the row order, with enable shown above disable.
        mEnable = addMenuListOption(SynoUtils.getString(R.string.str_enable));
        mDisable = addMenuListOption(SynoUtils.getString(R.string.str_disable));
    }

    /**
     * enableListener handles the enable row and disableListener the disable row; until this is
     * called neither row reacts to clicks.
     */
    public void setData(View.OnClickListener enableListener, View.OnClickListener disableListener) {
        mEnable.setOnClickListener(enableListener);
        mDisable.setOnClickListener(disableListener);
    }

    /**
     * Takes a View visibility constant; hiding the disable row leaves enable alone.
     */
    public void setDisableVisibility(int visibility) {
        mDisable.setVisibility(visibility);
    }

}
