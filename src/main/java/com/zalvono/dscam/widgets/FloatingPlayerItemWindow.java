/*
 * Bottom menu in which each setData call adds one list row with a title, a click listener and a
 * check state.
 */
package com.zalvono.dscam.widgets;

import android.app.Activity;
import android.view.View;

import com.zalvono.dscam.views.BottomMenuListItemView;

public class FloatingPlayerItemWindow extends BaseAnimaPopupWindow {

    public FloatingPlayerItemWindow(Activity context) {
        super(context);
    }

    public void setData(String title, View.OnClickListener listener) {
        // Defaults to an unchecked row.
        setData(title, listener, false);
    }

    public BottomMenuListItemView setData(String title, View.OnClickListener listener, boolean isChecked) {
        // Each call appends a new row, so calling setData twice gives two rows and never replaces
        // the first.
        BottomMenuListItemView view = addMenuListOption(title);
        view.setOnClickListener(listener);
        view.setCheck(isChecked);
        return view;
    }
}
