/*
 * Feeds a ListView of source filters where header rows label the server and camera-group sections
 * and the other rows are checkable server or group names. Items come from the filter list that
 * SourceFilterListModel gives for one filter type. Each row's checked state is copied from its
 * model into the ListView while the row is built.
 */
package com.zalvono.dscam.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.models.SourceFilterModel;

import java.util.List;

public class SourceFilterAdapter extends ArrayAdapter<SourceFilterModel> {
    private final Context mContext;
    private final List<SourceFilterModel> mFilterList;

    public SourceFilterAdapter(Context context, SourceFilterListModel.SourceFilterType type) {
        super(context, R.layout.item_checked_textview_single);
        mContext = context;
        // getCount and getItem read this list directly rather than the ArrayAdapter's own item
        // store, so every position indexes into it.
        mFilterList = SourceFilterListModel.getInstance(type).getFilterList();
    }

    @Override
    public boolean isEnabled(final int position) {
        // Header rows report as disabled, so the ListView does not let them be clicked or checked.
        return !isHeader(position);
    }

    @Override
    public int getCount() {
        return mFilterList.size();
    }

    @Override
    public SourceFilterModel getItem(final int position) {
        return mFilterList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final SourceFilterModel model = getItem(position);
        final Common.SourceType type = model.getSourceType();

        switch (type) {
            case SERVER_HEADER:
                convertView = View.inflate(mContext, R.layout.item_source_filter_header, null);
                TextView textView = convertView.findViewById(R.id.head);
                textView.setText(R.string.str_server);
                break;
            case GROUP_HEADER:
                convertView = View.inflate(mContext, R.layout.item_source_filter_header, null);
                TextView groupTextView = convertView.findViewById(R.id.head);
                groupTextView.setText(R.string.str_camera_group);
                break;
            case SERVER:
            case GROUP:
                convertView = View.inflate(mContext, R.layout.item_checked_textview_single, null);
                CheckedTextView checkedTextView = convertView.findViewById(R.id.name);
                checkedTextView.setText(model.getName());

                // The parent must be a ListView or this cast throws; the ListView holds the
                // checked state, so it is set from the model each time the row is drawn.
                ListView listView = (ListView) parent;
                listView.setItemChecked(position, model.isChecked());
                break;
        }
        return convertView;
    }

    /**
     * Only the two header types count as headers; SERVER and GROUP rows do not.
     */
    private boolean isHeader(int position) {
        final SourceFilterModel model = getItem(position);
        final Common.SourceType type = model.getSourceType();
        return type == Common.SourceType.SERVER_HEADER ||
               type == Common.SourceType.GROUP_HEADER;
    }
}
