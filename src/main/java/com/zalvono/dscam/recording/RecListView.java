/*
 * Shows the recording list as a swipeable RecyclerView with sticky date headers, which loads
 * further pages as the user scrolls. Each constructor runs init, which builds the adapter, wraps
 * it with the swipe manager and attaches decorations and listeners. setFragment later hands the
 * fragment, this view and the adapter to the shared RecController. Refresh, loading more and
 * clearing the search filter are all delegated to that controller.
 */
package com.zalvono.dscam.recording;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.LoginModel;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.ui.EndlessRecyclerViewScrollListener;
import com.zalvono.dscam.ui.StickyHeaderDecorator;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

/**
 * The view of recording list.
 */
public class RecListView extends BaseListView {
    private RecController mController = RecController.getInstance();
    private SwipeListView mDataListView;

    public RecListView(Context context) {
        super(context);

        init();
    }

    public RecListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RecListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Set after the base class finishes inflating; cancelling a search clears the filter and
        // reloads through the controller.
        mBtnSearchResultCancel.setOnClickListener(v -> {
            mController.clearFilterAndRefresh();
        });
    }

    @Override
    protected void onRefresh() { mController.load(); }

    @Override
    protected View getListView() { return mDataListView; }

    @Override
    public boolean isEmpty() {
        final RecyclerView.Adapter adapter = mDataListView.getAdapter();
        if (null == adapter) {
            return true;
        }

        // Empty when no adapter is attached or the adapter reports no list items.
        return (mAdapter.getListItemCount() > 0) ? false : true;
    }

    /**
     * Do some extra works except set fragment
     * @param fragment current fragment which own this view
     */
    @Override
    public void setFragment(Fragment fragment) {
        super.setFragment(fragment);
        // Gives the shared controller the fragment, this view and the adapter it works on.
        mController.setFragment(fragment);
        mController.setListView(this);
        mController.setAdapter((RecListAdapter) mAdapter);
    }

    private void init() {
        final SynoRecyclerViewSwipeManager swipeMng = new SynoRecyclerViewSwipeManager();
        mDataListView = new SwipeListView(this.getContext());

        // A row click plays the recording in the floating player, after checking the playback
        // right. Every recording in the adapter's data list becomes the playlist.
        mAdapter = new RecListAdapter(swipeMng, mDataListView, (holder, position) -> {
            if (!LoginModel.getInstance().getAllowPlayback()) {
                SynoUtils.getPlaintAlertDialogBuilder(getContext(),
                                                R.string.error,
                                                R.string.tip_play_event_priv).
                    show();
                return;
            }
            RecModel recModel = (RecModel) holder.getSwipeModel();
            FloatingPlayerManager.INSTANCE.play(getContext(), recModel.toPlayerModel(), RecModel.toPlayerModels(mAdapter.getDataList()));
        });

        mAdapter.setListView(this);

        swipeMng.setOnItemSwipeEventListener(getSwipeListener());
        // The RecyclerView gets the swipe manager's wrapper, not the adapter itself.
        // attachRecyclerView follows once the adapter, decoration and animator are set.
        mDataListView.setAdapter(swipeMng.createWrappedAdapter(mAdapter));

        mDataListView.addItemDecoration(new StickyHeaderDecorator(mDataListView, mAdapter.getHeaderInterface()));
        mDataListView.setItemAnimator(new SwipeDismissItemAnimator());

        swipeMng.attachRecyclerView(mDataListView);

        // Rows that fit on one screen: screen height minus action bar height, divided by item
        // height and rounded down. For example, (1920 - 112) / 200 = 9. This is passed as the
        // threshold for loading more.
        final int itemAmountPerPage = (App.getContext().getResources().getDisplayMetrics().heightPixels - SynoUtils.getDimension(R.dimen.action_bar_default_height)) / SynoUtils.getDimension(R.dimen.camera_item_height);
        mDataListView.addOnScrollListener(new ScrollListener(itemAmountPerPage /*visibleThreshold*/));
    }

    @Override
    protected int getEmptyStyleImgId() {
        return R.drawable.icon_recording_empty;
    }

    /**
     * Not an override; getEmptyStyleText reads the text through it.
     */
    protected int getEmptyStyleTextId() {
        return R.string.str_no_event;
    }

    @Override
    protected CharSequence getEmptyStyleText() {
        return getContext().getText(getEmptyStyleTextId());
    }

    private class ScrollListener extends EndlessRecyclerViewScrollListener {
        ScrollListener (int visibleThreshold) {
            // Casts the list's layout manager, so the list must use a LinearLayoutManager when
            // this is constructed.
            super((LinearLayoutManager) mDataListView.getLayoutManager(), visibleThreshold);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            // Page and item count are ignored; the controller decides what the next load fetches.
            mController.loadMore();
        }
    }
}
// kate: space-indent on; indent-width 4; replace-tabs on;
