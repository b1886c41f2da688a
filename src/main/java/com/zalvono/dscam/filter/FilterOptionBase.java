/*
 * Base for a filter option view that inflates its subclass layout into itself, then calls
 * addClickListener, both from the constructor, before any subclass field initializers run. The
 * enum constant becomes an int request code, so a result can be matched with isTheSameRequestCode,
 * read with parse and stored through setData, which refreshes the shown value.
 */
package com.zalvono.dscam.filter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public abstract class FilterOptionBase<T> extends FrameLayout {

    public enum optionRequestCode {
        REQ_LOCK,
        REQ_DATE_TIME,
        REQ_DATE_TIME_FROM,
        REQ_DATE_TIME_TO,
        REQ_DATE_TIME_WEEK,
        REQ_DATE,
        REQ_TIME,
        REQ_WEEKDAY,
        REQ_KEYWORD,
        REQ_SOURCE,
        REQ_CAM_STATUS,
    }

    protected Activity mFilterActivity;
    protected int mRequestCode;
    protected T mData = null;

    public FilterOptionBase(Activity activity, optionRequestCode requestCode) {
        super(activity);
        mFilterActivity = activity;
        // The request code is the constant's ordinal, for example REQ_DATE_TIME gives 1, so
        // reordering the enum changes every later code.
        mRequestCode = requestCode.ordinal();
        LayoutInflater.from(activity).inflate(getLayoutId(), this, true);
        addClickListener();
    }

    public boolean isTheSameRequestCode(int rqCode){
        return mRequestCode == rqCode;
    }

    public void setData(T data){
        mData = data;
        updateOptionValue();
    }

    protected abstract void addClickListener();
    protected abstract void updateOptionValue();
    protected abstract int getLayoutId();
    public abstract T parse(Intent intent, int requestCode);
}
