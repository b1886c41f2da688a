/*
 * Hosts the recording list: builds a SwipeListView whose RecPageListAdapter is wrapped by a swipe
 * manager and drawn with sticky date headers and a swipe-dismiss animator. Once a fragment is set,
 * this view and the unwrapped adapter are registered with the shared RecPageController, which does
 * all loading. A refresh first fetches the server cameras for the recording filter's owner and
 * then asks the controller to load. Scrolling near the end asks it to load more, and tapping a row
 * plays that recording in the floating player when playback is permitted.
 */
package com.zalvono.dscam.recording;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.tasks.GlobalCameraDataFetcher;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.ui.EndlessRecyclerViewScrollListener;
import com.zalvono.dscam.ui.StickyHeaderDecorator;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

public class RecPageListView extends BaseListView {
    private SwipeListView mDataListView;
    private final RecPageController mController;

    public RecPageListView(Context context) {
        super(context);
        mController = RecPageController.getInstance();
        // Each constructor takes the controller singleton and then runs the same init.
        init();
    }

    public RecPageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mController = RecPageController.getInstance();
        init();
    }

    public RecPageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mController = RecPageController.getInstance();
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

       // The search-result cancel button inherited from BaseListView clears the filter and reloads
       // through the controller.
       mBtnSearchResultCancel.setOnClickListener(view -> mController.clearFilterAndRefresh());
    }

    @Override
    protected int getEmptyStyleImgId() {
        return R.drawable.icon_recording_empty;
    }

    @Override
    protected CharSequence getEmptyStyleText() {
        return SVSStringUtilsKt.str(R.string.str_no_event, getContext());
    }

    @Override
    protected void onRefresh() {
        // Cameras are fetched for the owner of the RECLIST filter, and refreshRecording runs as
        // the callback when that fetch finishes.
        int ownerDsId = RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).getOwnerDsId();
        GlobalCameraDataFetcher.INSTANCE.fetchServerCameras(ownerDsId, this::refreshRecording);
    }

    @Override
    protected View getListView() {
        return mDataListView;
    }

    @Override
    public boolean isEmpty() {
        // A list with no adapter attached counts as empty; otherwise the adapter's item count
        // decides, where zero or less means empty.
        if (null == mDataListView.getAdapter()) {
            return true;
        } else {
            return ((RecPageListAdapter)mAdapter).getListItemCount() <= 0;
        }
    }

    /**
     * mAdapter is created in init during construction, so the cast adapter handed to the
     * controller here already exists.
     */
    @Override
    public void setFragment(Fragment fragment) {
        super.setFragment(fragment);
        mController.setFragment(fragment);
        mController.setListView(this);
        mController.setAdapter((RecPageListAdapter) mAdapter);
    }

    public void refreshRecording() {
        mController.load();
    }

    private class ScrollListener extends EndlessRecyclerViewScrollListener {
        ScrollListener(int visibleThreshold) {
            // The cast assumes the list view uses a LinearLayoutManager.
            super((LinearLayoutManager) mDataListView.getLayoutManager(), visibleThreshold);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            mController.loadMore();
        }
    }

    private void init() {
        SynoRecyclerViewSwipeManager swipeManager = new SynoRecyclerViewSwipeManager();

        mDataListView = new SwipeListView(getContext());
        // Row tap callback: without playback permission an error dialog is shown and nothing
        // plays.
        mAdapter = new RecPageListAdapter(swipeManager, mDataListView, (holder, position) -> {

            if (!LoginModel.INSTANCE.getAllowPlayback()) {
                SynoUtils.getPlaintAlertDialogBuilder(getContext(), com.zalvono.string.R.string.error, R.string.tip_play_event_priv).show();
                return;
            }

            RecModel recModel = (RecModel) holder.getSwipeable();
            FloatingPlayerManager.INSTANCE.play(holder.getContext(), recModel, mAdapter.getDataList());
        });

        ((RecPageListAdapter)mAdapter).setListView(this);

        swipeManager.setOnItemSwipeEventListener(getSwipeListener());
        // The RecyclerView gets the swipe-wrapped adapter, while mAdapter keeps the unwrapped one
        // for direct calls such as getDataList and getListItemCount.
        mDataListView.setAdapter(swipeManager.createWrappedAdapter(mAdapter));
        mDataListView.addItemDecoration(new StickyHeaderDecorator(mDataListView, mAdapter.getHeaderInterface()));
        mDataListView.setItemAnimator(new SwipeDismissItemAnimator());
        // The swipe manager is attached after the wrapped adapter and decorations are set on the
        // list.
        swipeManager.attachRecyclerView(mDataListView);

        /* compute visible items */
        int windowHeight = App.getContext().getResources().getDisplayMetrics().heightPixels;
        int toolBarHeight = SynoUtils.getDimension(R.dimen.action_bar_default_height);
        int itemHeight = SynoUtils.getDimension(R.dimen.camera_item_height);
        int actualWindowHeight = windowHeight - toolBarHeight;
        // The load-more threshold is the number of rows that fit below the toolbar, using integer
        // division; for example a 1920 px screen, 168 px toolbar and 216 px rows give 1752 / 216 =
        // 8.
        int visibleItemCount = actualWindowHeight / itemHeight;

        mDataListView.addOnScrollListener(new ScrollListener(visibleItemCount));
    }
}
