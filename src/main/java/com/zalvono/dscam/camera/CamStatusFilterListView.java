/*
 * A FrameLayout that hosts a single-choice list of five legacy camera statuses, stored as enum
 * ordinals in a fixed order. The inner adapter turns each ordinal back into a status and a
 * labelled checked row, and marks the row that matches mCamStatusChecked while drawing it. Callers
 * preset the selection with setCamStatusChecked and read the user's choice through
 * getCheckedCamStatus. The inner ListView is only looked up in onFinishInflate, so both the
 * adapter and getCheckedCamStatus depend on inflation having finished.
 */
package com.zalvono.dscam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zalvono.dscam.R;
import com.zalvono.svslib.core.define.CamDefine;

import java.util.ArrayList;

public class CamStatusFilterListView extends FrameLayout {

    public class CamStatusFilterListAdapter extends ArrayAdapter<Integer> {
        public CamStatusFilterListAdapter(Context context) {
            super(context, R.layout.item_checked_textview_single);
        }

        @Override
        public int getCount() {
            return mCamStatusList.size();
        }

        @Override
        public Integer getItem(int i) {
            return mCamStatusList.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rtn = View.inflate(mContext, R.layout.item_checked_textview_single, null);
            CheckedTextView name = rtn.findViewById(R.id.name);

            // The list stores ordinals, so each row converts back through LegacyCamStatus.Companion.get.
            CamDefine.LegacyCamStatus status = CamDefine.LegacyCamStatus.Companion.get(mCamStatusList.get(position));
            // DELETED gets the R.string.deleted label; every other status uses its own getResId.
            name.setText(CamDefine.LegacyCamStatus.DELETED == status ? R.string.deleted : status.getResId());
            // The checked state is pushed into the ListView as each row is drawn, so the preset
            // status becomes selected when its row is shown.
            mFilterListView.setItemChecked(position, status == mCamStatusChecked ? true : false);

            return rtn;
        }
    }

    // view
    private final Context mContext;
    private ListView mFilterListView;
    private final CamStatusFilterListAdapter mAdapter;

    // data
    private final ArrayList<Integer> mCamStatusList = new ArrayList<>();
    /**
     * Preset selection, NORMAL until setCamStatusChecked replaces it.
     */
    private CamDefine.LegacyCamStatus mCamStatusChecked;

    public CamStatusFilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAdapter = new CamStatusFilterListAdapter(context);
        mCamStatusChecked = CamDefine.LegacyCamStatus.NORMAL;

        // The explicit indices fix the row order (0 NORMAL, 1 DISCONNECTED, 2 DISABLED, 3 DELETED,
        // 4 OTHERS); getCheckedCamStatus maps a row position back through this same list.
        mCamStatusList.add(0, CamDefine.LegacyCamStatus.NORMAL.ordinal());
        mCamStatusList.add(1, CamDefine.LegacyCamStatus.DISCONNECTED.ordinal());
        mCamStatusList.add(2, CamDefine.LegacyCamStatus.DISABLED.ordinal());
        mCamStatusList.add(3, CamDefine.LegacyCamStatus.DELETED.ordinal());
        mCamStatusList.add(4, CamDefine.LegacyCamStatus.OTHERS.ordinal());
    }

    public void setCamStatusChecked(int camStatus) {
        mCamStatusChecked = CamDefine.LegacyCamStatus.Companion.get(camStatus);
    }

    public CamDefine.LegacyCamStatus getCheckedCamStatus() {
        // A negative position means no row is checked, and NORMAL is returned in that case.
        if (mFilterListView.getCheckedItemPosition() < 0)
            return CamDefine.LegacyCamStatus.NORMAL;

        return CamDefine.LegacyCamStatus.Companion.get(mCamStatusList.get(mFilterListView.getCheckedItemPosition()));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The list view and its adapter exist only from this point on.
        mFilterListView = findViewById(R.id.list_filters);
        mFilterListView.setAdapter(mAdapter);
    }
}
