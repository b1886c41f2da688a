/*
 * Shows a fixed set of detection radii (100 to 500) as a checkable list and lets callers check the
 * row for a given radius. onFinishInflate creates the nested adapter and attaches it to the child
 * list view. setCheckedByRadius therefore must only be called after inflation finishes, because
 * both the adapter and the list view fields are null until then.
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

public class HomeModeRadiusListView extends RelativeLayout {

    private final Context mContext;
    private ListView mListView;
    private RadiusAdapter mAdapter;

    public HomeModeRadiusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Finds the row by exact match against the radius table. For example, 300 gives row 2, which
     * is then checked. A value that is not in the table, such as 250, checks row 0 (100) instead,
     * so a row is still marked.
     */
    public void setCheckedByRadius(int radius) {
        int position = mAdapter.getItemPosition(radius);
        if(position >= 0) {
            mListView.setItemChecked(position, true);
        } else {
            mListView.setItemChecked(0, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list view is looked up here rather than in the constructor because child views exist
        // only once inflation has completed.
        mAdapter = new RadiusAdapter(mContext);
        mListView = findViewById(R.id.radius_list);
        mListView.setAdapter(mAdapter);
    }

    public class HomeModeRadiusModel {
        public int radius;
        public String text;
    }

    public class RadiusAdapter extends ArrayAdapter<HomeModeRadiusModel> {
        private List<HomeModeRadiusModel> mList;
        private final Context mContext;
        /**
         * getItemPosition scans this array, and mList is built from it in the same order, so row
         * positions and lookup indices stay aligned.
         */
        private final int[] mRadiusList = new int[]{100, 200, 300, 400, 500};

        private RadiusAdapter(Context context) {
            super(context, R.layout.item_checked_textview_single);
            mContext = context;
            initDisplayTextList();
        }

        /**
         * The list is built once, in the constructor. The ArrayAdapter's own storage is left
         * empty, which is why getCount and getItem are overridden to read mList.
         */
        private void initDisplayTextList() {
            mList = new ArrayList<>();
            int size = mRadiusList.length;
            for(int i = 0 ; i < size ; i++) {
                HomeModeRadiusModel model = new HomeModeRadiusModel();
                model.radius = mRadiusList[i];
                model.text = HomeModeUtils.getDetectionRadiusString(mRadiusList[i], true);
                mList.add(model);
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public HomeModeRadiusModel getItem(int position) {
            return mList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HomeModeRadiusModel model = getItem(position);
            // A fresh row is inflated on every call and convertView is ignored, so a recycled row
            // never carries over old text.
            View view = View.inflate(mContext,
                    R.layout.item_checked_textview_single, null);
            CheckedTextView textView = view.findViewById(R.id.name);
            textView.setText(model.text);
            return view;
        }

        private int getItemPosition(int radius) {
            int size = mRadiusList.length;
            for (int i = 0; i < size; i++) {
                if (radius == mRadiusList[i]) {
                    return i;
                }
            }
            return -1;
        }
    }
}
