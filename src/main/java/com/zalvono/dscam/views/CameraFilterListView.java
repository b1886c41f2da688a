/*
 * Shows, as a multi-choice list, the cameras that the recording-list filter model yields for
 * playback privilege, with each row checked according to the camera's own checked flag. The
 * adapter stores no items of its own: count and items are read from the shared RecFilterModel on
 * every call, so the rows follow that model's current state. The adapter is built in the
 * constructor and attached to the child ListView in onFinishInflate().
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.recording.RecFilterModel;

public class CameraFilterListView extends FrameLayout {
    private ListView mFilterListView;
    private Context mContext;
    private CameraFilterListAdapter mAdapter;

    public CameraFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The adapter can exist before inflation completes, but it cannot be attached to the list
        // until then.
        mAdapter = new CameraFilterListAdapter(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The R.id.list_filters child is only findable once inflation has finished, which is why
        // the lookup is done here and not in the constructor.
        mFilterListView = findViewById(R.id.list_filters);
        mFilterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mFilterListView.setAdapter(mAdapter);
    }

    private static class ViewHolder {
        CheckedTextView nameView;
    }

    public class CameraFilterListAdapter extends ArrayAdapter<CamModel> {

        /**
         * The shared RECLIST filter instance, so check state edited elsewhere for the recording
         * list shows up in these rows.
         */
        private RecFilterModel mRecFilterModel = RecFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST);

        public CameraFilterListAdapter(Context context) {
            super(context, R.layout.item_checked_textview_multi);
        }

        @Override
        public int getCount() {
            // The filtered list is fetched again on each call. getCount() and getItem() must ask
            // for the same privilege, or positions could fall outside the list.
            return mRecFilterModel.getFilteredCameraList(Common.CameraPriv.CAM_AUTH_PLAYBACK).size();
        }

        @Override
        public CamModel getItem(int position) {
            return mRecFilterModel.getFilteredCameraList(Common.CameraPriv.CAM_AUTH_PLAYBACK).get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Create ViewHolder
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_checked_textview_multi, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = convertView.findViewById(R.id.name);
                convertView.setTag(viewHolder);
            } else {
                // Retrieve ViewHolder
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Set list item's checkbox style from the theme
            CheckedTextView checkedTextView = viewHolder.nameView;
            int[] attrs = {android.R.attr.listChoiceIndicatorMultiple};
            // Reads the theme's multi-choice indicator on every bind so the check mark matches the
            // current theme.
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs);
            Drawable drawable = typedArray.getDrawable(0);
            checkedTextView.setCheckMarkDrawable(drawable);
            // The TypedArray is recycled only after the drawable has been taken from it.
            typedArray.recycle();

            // Set content
            CamModel model = getItem(position);
            // The row text is the camera name. The check state is set on the ListView, not on the
            // row, so the list's choice state mirrors model.isChecked().
            checkedTextView.setText(model.getName());
            ((ListView) parent).setItemChecked(position, model.isChecked());
            return convertView;
        }

    }
}
