/*
 * Shows a single-choice list of source filters for one filter type and reports the chosen entry.
 * The ListView is found once the layout is inflated. setFilterType must then run to build the
 * adapter for that type. getCheckedItem and setFirstServerItemChecked both read that adapter, and
 * mAdapter starts null, so they need setFilterType to have run first.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.SourceFilterAdapter;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.models.SourceFilterModel;

public class SourceFilterListView extends FrameLayout {
    private final Context mContext;

    private ListView mFilterListView;
    private SourceFilterAdapter mAdapter;
    private SourceFilterListModel model;

    public SourceFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mFilterListView = findViewById(R.id.list_filters);
        mFilterListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // mAdapter is null here, because setFilterType needs mFilterListView and so cannot have
        // run yet; the list starts with no adapter.
        mFilterListView.setAdapter(mAdapter);
    }

    public void setFilterType(SourceFilterListModel.SourceFilterType filterType) {
        model = SourceFilterListModel.getInstance(filterType);

        // Update adapter
        mAdapter = new SourceFilterAdapter(mContext, filterType);
        mFilterListView.setAdapter(mAdapter);
        mFilterListView.invalidate();
        mAdapter.notifyDataSetChanged();
    }

    public SourceFilterModel getCheckedItem() {
        // getCheckedItemPosition gives a negative value when nothing is checked; the range test
        // maps that, and any position past the adapter's end, to null.
        int position = mFilterListView.getCheckedItemPosition();
        if (position >= 0 && position < mAdapter.getCount()) {
            return mAdapter.getItem(position);
        }
        return null;
    }

    public void setFirstServerItemChecked() {
        // Check the first item of server filter
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Only the first SERVER entry is marked. If no entry is SERVER, nothing changes.
            if (Common.SourceType.SERVER == mAdapter.getItem(i).getSourceType()) {
                mAdapter.getItem(i).setChecked(true);
                break;
            }
        }
    }
}
