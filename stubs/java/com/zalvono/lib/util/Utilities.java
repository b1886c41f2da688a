package com.zalvono.lib.util;

import android.view.View;

/**
 * Stand-in for the maker's older library's view helpers (in no file here).
 */
public class Utilities {
    /** Sets the background drawable and keeps the view's padding, which setBackgroundResource resets. */
    public static void resetBackgroundAndPadding(View view, int resId) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(left, top, right, bottom);
    }
}
