/*
 * Shows a fixed list of delays in seconds as checked text rows, and lets callers check the row
 * that matches a given number of seconds. The view attaches its adapter to the child list once
 * inflation finishes. The adapter builds one model per delay, in array order, with display text
 * from HomeModeUtils, so a row's position equals that delay's index in the array.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.HomeModeUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeModeTriggerDelayListView extends RelativeLayout {
    private Context mContext;

    private HomeModeTriggerDelayAdapter mAdapter;
    private ListView mFilterListView;

    public HomeModeTriggerDelayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This is done here, not in the constructor, because delay_list is a child that exists
        // only after inflation. setCheckedBySecond uses both fields, so calling it before this
        // point throws NullPointerException.
        mAdapter = new HomeModeTriggerDelayAdapter(mContext);
        mFilterListView = findViewById(R.id.delay_list);
        mFilterListView.setAdapter(mAdapter);
    }

    public class HomeModeTriggerDelayModel {
        public int seconds;
        public String text;
    }

    public class HomeModeTriggerDelayAdapter extends ArrayAdapter<HomeModeTriggerDelayModel> {
        /**
         * Five delays in seconds, and their order fixes the row positions; for example, 120 sits
         * at index 3, so it is row 3.
         */
        private int[] mDelaySecondList = {0, 30, 60, 120, 180};
        private List<HomeModeTriggerDelayModel> mList;
        private Context mContext;

        private HomeModeTriggerDelayAdapter(Context context) {
            // The layout id is passed to ArrayAdapter, but rows come from mList through the
            // overridden getCount and getItem, not from ArrayAdapter's own storage.
            super(context, R.layout.item_checked_textview_single);
            mContext = context;
            initDisplayTextList();
        }

        private void initDisplayTextList() {
            mList = new ArrayList<>();
            for( int delaySecond : mDelaySecondList ) {
                HomeModeTriggerDelayModel delayModel = new HomeModeTriggerDelayModel();
                delayModel.seconds = delaySecond;
                delayModel.text = HomeModeUtils.getDelayTimeString(delaySecond, true);
                mList.add(delayModel);
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public HomeModeTriggerDelayModel getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HomeModeTriggerDelayModel delayModel = getItem(position);

            // Inflates a new row on every call without reusing convertView. Only the row's text is
            // set here; the check state comes from the ListView.
            View view = View.inflate(mContext, R.layout.item_checked_textview_single, null);
            CheckedTextView textView = view.findViewById(R.id.name);
            textView.setText(delayModel.text);

            return view;
        }

        /**
         * Linear search over the delay array; for example, 60 returns 2, while 45 matches nothing
         * and returns -1.
         */
        private int getItemPosition(int seconds) {
            for( int i = 0; i < mDelaySecondList.length; i++ ) {
                if( seconds  == mDelaySecondList[i] ) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * A value not in the list, such as 45, falls back to row 0, the zero-second delay.
     * setItemChecked only marks a row when the ListView has a choice mode set.
     */
    public void setCheckedBySecond(int second) {
        int position = mAdapter.getItemPosition(second);
        if( position >= 0 ) {
            mFilterListView.setItemChecked(position, true);
        }
        else {
            mFilterListView.setItemChecked(0, true);
        }
    }
}
