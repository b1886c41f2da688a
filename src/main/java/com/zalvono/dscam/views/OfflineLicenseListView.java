/*
 * Displays offline license records in a swipeable list backed by the shared
 * OfflineLicenseDataManager singleton. Every constructor builds the list, its swipe manager and
 * its adapter. Attaching to a window registers a data callback and asks the manager for a refresh
 * while the page shows a busy state, and detaching removes the same callback. When the manager
 * reports new data, the adapter reloads and the page returns to normal. Tapping an item hands its
 * license data to the hosting OfflineLicenseActivity.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.OfflineLicenseActivity;
import com.zalvono.dscam.adapters.OfflineLicenseListAdapter;
import com.zalvono.dscam.models.OfflineLicenseDataManager;
import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.offlinelicense.OfflineLicenseData;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.ui.StickyHeaderDecorator;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

public class OfflineLicenseListView extends BaseListView {
    private OfflineLicenseDataManager.LicenseDataInterface mCallbackListener;
    private SwipeListView mDataListView;
    private OfflineLicenseListAdapter mAdapter;

    public OfflineLicenseListView(Context context) {
        super(context);
        initListView();
    }

    public OfflineLicenseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListView();
    }

    public OfflineLicenseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListView();
    }

    @Override
    protected void onRefresh() {
        // The busy state lasts until the data callback or the adapter observer sets the page back
        // to normal.
        updatePageView(PAGE_STATE.BUSY);
        OfflineLicenseDataManager.getInstance().refreshList();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The callback is registered before the refresh is requested, so the result of that
        // refresh reaches this view.
        OfflineLicenseDataManager.getInstance().addDataListener(getLicenseDataCallback());
        onRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Because the callback is cached, this removes the same object that was added on attach.
        OfflineLicenseDataManager.getInstance().removeDataListener(getLicenseDataCallback());
    }

    @Override
    protected CharSequence getEmptyStyleText() {
        return SVSStringUtilsKt.str(R.string.str_no_license_log, getContext());
    }

    @Override
    protected CharSequence getEmptyStyleButtonText() {
        return SVSStringUtilsKt.str(R.string.str_license_validation, getContext());
    }

    @Override
    protected int getEmptyStyleImgId() {
        return R.drawable.icon_license;
    }

    @Override
    protected View getListView() {
        return mDataListView;
    }

    @Override
    public boolean isEmpty() {
        // Counts through the wrapped adapter that is set on the list, and reports empty when the
        // list or its adapter does not exist yet.
        return mDataListView == null || mDataListView.getAdapter() == null || mDataListView.getAdapter().getItemCount() == 0;
    }

    public void setOnEmptyStyleButtonListener(OnClickListener onClickListener) {
        // Does nothing when the empty-state view is absent, so the listener is dropped.
        if(mEmptyStyleView != null) {
            mEmptyStyleView.setOnEmptyStyleButtonListener(onClickListener);
        }
    }

    private void initListView() {
        mDataListView = new SwipeListView(getContext());
        SynoRecyclerViewSwipeManager mRecyclerViewSwipeManager = new SynoRecyclerViewSwipeManager();

        // The click lambda casts the host fragment's activity to OfflineLicenseActivity and the
        // swiped model's data to OfflineLicenseData, so this view works only under that activity
        // and with that data type.
        mAdapter = new OfflineLicenseListAdapter(mRecyclerViewSwipeManager, mDataListView, (holder, i) -> ((OfflineLicenseActivity) getFragment().getActivity()).onClickItem((OfflineLicenseData) ((SwipeModel)holder.getSwipeable()).getData()));
        mRecyclerViewSwipeManager.setOnItemSwipeEventListener(getSwipeListener());
        // The observer is registered on the unwrapped adapter, so its change notifications move
        // the page out of the busy state.
        mAdapter.registerAdapterDataObserver(getDataObserver());
        // The list gets the swipe manager's wrapped adapter, not the raw one, so swipe handling
        // sits between the list and the adapter.
        mDataListView.setAdapter(mRecyclerViewSwipeManager.createWrappedAdapter(mAdapter));

        // The sticky header decorator reads its section headers from the raw adapter.
        mDataListView.addItemDecoration(new StickyHeaderDecorator(mDataListView, mAdapter.getHeaderInterface()));

        RecyclerView.ItemAnimator mDataListViewItemAnimator = new SwipeDismissItemAnimator();
        mDataListView.setItemAnimator(mDataListViewItemAnimator);

        // The swipe manager is attached last, after the adapter, decorator and animator are in
        // place.
        mRecyclerViewSwipeManager.attachRecyclerView(mDataListView);
    }

    private OfflineLicenseDataManager.LicenseDataInterface getLicenseDataCallback() {
        // The callback is created once and reused, so repeated attach and detach cycles pass the
        // same listener.
        if(mCallbackListener == null)  {
            mCallbackListener = new OfflineLicenseDataManager.LicenseDataInterface() {
                @Override
                public void onDataChanged() {
                    reloadList();
                    updatePageView(PAGE_STATE.NORMAL);
                }
            };
        }

        return mCallbackListener;
    }

    private void reloadList() {
        // Rebuilds the adapter's model and then forces the list to be visible.
        mAdapter.loadListModel();
        mDataListView.setVisibility(View.VISIBLE);
    }

    private RecyclerView.AdapterDataObserver getDataObserver() {
        // A new observer is made on each call, but only initListView calls this, so one observer
        // is registered per view.
        return new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updatePageView(PAGE_STATE.NORMAL);
            }
        };
    }
}
