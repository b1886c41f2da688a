/*
 * Shows the recording modes from the shared recording-list filter model as a multi-choice list,
 * checked according to each mode's own flag. Count and items are read from RecFilterModel on every
 * call, and each row is inflated anew, so no row view is reused. Two mode ids get a number put
 * into their name string before display.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.recording.RecFilterModel;
import com.zalvono.dscam.recording.RecModeFilterModel;

import java.util.Locale;

public class RecModeFilterListView extends FrameLayout {
    private ListView mFilterListView;
    private Context mContext;
    private RecFilterModel mRecFilterModel;
    private RecModeFilterListAdapter mAdapter;

    public RecModeFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The shared RECLIST instance, so check state changed elsewhere appears in these rows.
        mRecFilterModel = RecFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST);
        mAdapter = new RecModeFilterListAdapter(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list child exists only after inflation, so the adapter is attached here and not in
        // the constructor.
        mFilterListView = findViewById(R.id.list_filters);
        mFilterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mFilterListView.setAdapter(mAdapter);
    }

    public void destroy() {

    }

    public class RecModeFilterListAdapter extends ArrayAdapter<RecModeFilterModel> {
        public RecModeFilterListAdapter(Context context) {
            super(context, R.layout.item_checked_textview_multi);
        }

        @Override
        public int getCount() {
            // The rec-mode list is fetched again on each call; getCount() and getItem() read the
            // same list.
            return mRecFilterModel.getRecModeList().size();
        }

        @Override
        public RecModeFilterModel getItem(int position) {
            return mRecFilterModel.getRecModeList().get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored. Passing the parent
            // with false gives the row its layout params without adding it.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_checked_textview_multi, parent, false);
            CheckedTextView checked = v.findViewById(R.id.name);
            RecModeFilterModel model = getItem(position);
            String text = mContext.getString(model.getNameResId());
            int recModeId = model.getRecModeId();
            // Rec modes 2 and 7 have a number placeholder in their name
            switch (recModeId) {
                case 2:
                    text = String.format(Locale.getDefault(), mContext.getString(model.getNameResId()), 1);
                    break;
                case 7:
                    text = String.format(Locale.getDefault(), mContext.getString(model.getNameResId()), 2);
                    break;
            }
            checked.setText(text);
            ((ListView) parent).setItemChecked(position, model.isChecked());
            return v;
        }
    }
}
