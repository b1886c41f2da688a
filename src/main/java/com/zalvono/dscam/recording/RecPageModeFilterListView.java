/*
 * Shows the recording modes of the shared RECLIST filter model as a multiple-choice checklist. The
 * adapter reads its count and its items from that model's mode list on every call, so the rows
 * follow the model each time the ListView refreshes. Each row's checked state is copied into the
 * ListView from the item's own flag. The list view is found and given its adapter only after the
 * layout finishes inflating.
 */
package com.zalvono.dscam.recording;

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

import java.util.Locale;

public class RecPageModeFilterListView extends FrameLayout {

    private final Context mContext;
    private final RecPageFilterModel mRecPageFilterModel;
    private final RecModeFilterListAdapter mAdapter;
    private ListView mFilterListView;

    public RecPageModeFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRecPageFilterModel = RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST);
        mAdapter = new RecModeFilterListAdapter(context);
    }

    public void destroy() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated children must include R.id.list_filters, or the next calls fail on a null
        // reference.
        mFilterListView = findViewById(R.id.list_filters);
        mFilterListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mFilterListView.setAdapter(mAdapter);
    }

    public class RecModeFilterListAdapter extends ArrayAdapter<RecPageModeFilterModel> {

        public RecModeFilterListAdapter(Context context) {
            super(context, R.layout.item_checked_textview_multi);
        }

        /**
         * Nothing is ever added to the ArrayAdapter's own storage. The count and the items come
         * from the filter model instead.
         */
        @Override
        public int getCount() {
            return mRecPageFilterModel.getRecModeList().size();
        }

        @Override
        public RecPageModeFilterModel getItem(int position) {
            return mRecPageFilterModel.getRecModeList().get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_checked_textview_multi, parent, false);
            CheckedTextView nameView = view.findViewById(R.id.name);
            RecPageModeFilterModel filterModel = getItem(position);
            String name = mContext.getString(filterModel.getNameResId());

            // Modes 2 and 7 use a label string that has a number slot, filled in with the default
            // locale. Mode 2 gets 1 and mode 7 gets 2, so mode 7's format string is shown with 2
            // put into it. Every other mode shows its string unchanged.
            switch (filterModel.getRecModeId()) {
                case 2:
                    name = String.format(Locale.getDefault(), mContext.getString(filterModel.getNameResId()), 1);
                    break;
                case 7:
                    name = String.format(Locale.getDefault(), mContext.getString(filterModel.getNameResId()), 2);
                    break;
            }

            nameView.setText(name);

            ((ListView) parent).setItemChecked(position, filterModel.isChecked());

            return view;
        }
    }
}
