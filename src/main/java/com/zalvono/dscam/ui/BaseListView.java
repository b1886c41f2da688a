/*
 * Provides a reusable list screen: a pull-to-refresh frame inflated from refresh_list_view that
 * shows one of a loading view, an empty-state view or a list view supplied by a subclass.
 * Subclasses provide the list view, the empty-state content, isEmpty and onRefresh, and
 * onFinishInflate wires them in. updatePageView then switches between a busy and a normal state
 * and notifies the UpdateListener. Selection mode reported by a BaseFragment is kept in
 * mBlSelectionMode and keeps pull-to-refresh off, as do item swipes. A RecyclerView list can also
 * show a paging spinner below its last item through an item decoration.
 */
package com.zalvono.dscam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.SwipeListAdapter;
import com.zalvono.dscam.adapters.SwipeListSelectionModeInterface;
import com.zalvono.dscam.fragments.BaseFragment;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

public abstract class BaseListView extends FrameLayout {
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected EmptyStyleView mEmptyStyleView;
    protected LoadingProgressView mLoadingProgrssView;
    /**
     * Starts as UNDEFINED so the first showView call always applies the visibilities instead of
     * being skipped as unchanged.
     */
    private VIEW_TYPE mCurrentViewType = VIEW_TYPE.UNDEFINED;
    /**
     * Mirrors the fragment's selection mode; each place that turns pull-to-refresh back on checks
     * it.
     */
    private boolean mBlSelectionMode = false;
    protected View mListView;
    protected FrameLayout mFrameLayout;

    protected SwipeListAdapter mAdapter;
    protected SwipeListSelectionModeInterface mAdapterInterface;
    protected Fragment mFragment;

    protected UpdateListener mUpdateListener;
    protected ConstraintLayout mLayoutSearchResult;
    protected TextView mTvSearchResult;
    protected ImageView mBtnSearchResultCancel;

    public BaseListView(Context context) {
        super(context);
        // Each constructor inflates the shared layout into this view; the child views are looked
        // up later, in onFinishInflate.
        initLayout();
    }

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public BaseListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Order matters: children must be found before the refresh layout and empty view are
        // configured, and the list view must be inserted before updatePageView picks it or the
        // empty view from the subclass's isEmpty.
        initView(this);
        initSwipeRefreshLayout();
        updateEmptyStyleView();
        prependListView();
        updatePageView(PAGE_STATE.NORMAL);
    }

    private void initView(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mFrameLayout = view.findViewById(R.id.swipe_refresh_layout_container);
        mEmptyStyleView = view.findViewById(R.id.empty_style_view);
        mLoadingProgrssView = view.findViewById(R.id.loading_progress_view);
        mLayoutSearchResult = view.findViewById(R.id.search_result_layout);
        mTvSearchResult = view.findViewById(R.id.search_result_text);
        mBtnSearchResultCancel = view.findViewById(R.id.search_result_btn_cancel);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setFragment(Fragment fragment) {
        this.mFragment = fragment;
        // Only a BaseFragment reports selection-mode changes; any other fragment is stored without
        // a listener.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment)fragment).setSelectionModeListener(blSelectionMode -> {
                // Relies on mAdapterInterface having been set by prependListView during inflation.
                mAdapterInterface.onSelectionModeChanged(blSelectionMode);
                mBlSelectionMode = blSelectionMode;
                setRefreshLayoutEnabled(!blSelectionMode);

                // add or sub one pixel
                // fix the real view length after entering/exiting selection mode
                if (mListView instanceof RecyclerView && !blSelectionMode) {
                    mListView.scrollBy(0, -1);
                    mListView.scrollBy(0, 1);
                }
            });
        }
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setOnUpdateListener(UpdateListener listener) {
        this.mUpdateListener = listener;
    }

    /**
     * The cast is unconditional, so the fragment given to setFragment must be a BaseFragment when
     * this runs.
     */
    public void updateSelectedTextOnToolbar(int selectedCount) {
        ((BaseFragment)getFragment()).updateSelectedTextOnToolbar(selectedCount);
    }

    public void setRefreshLayoutEnabled(boolean blEnabled) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(blEnabled);
        }
    }

    /**
     * Any previous decoration is removed first, so repeated calls never stack two spinners; a list
     * view that is not a RecyclerView is left untouched.
     */
    public void setLoadingItemDecorationVisible(boolean visible) {
        if (mListView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) mListView;
            if (mLoadingDecoration != null) { // Remove the old item decoration
                recyclerView.removeItemDecoration(mLoadingDecoration);
                mLoadingDecoration = null;
            }

            if (visible) {
                mLoadingDecoration = new LoadingItemDecoration();
                recyclerView.addItemDecoration(mLoadingDecoration);
            }
        }
    }

    public void resetSelectedPosition() {
        if (mAdapter != null) {
            mAdapter.resetSelectedPosition();
        }
    }

    private void initSwipeRefreshLayout() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeColors(SynoUtils.getColor(R.color.app_color));
            mSwipeRefreshLayout.setOnRefreshListener(() -> onRefresh());
        }
    }

    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.refresh_list_view, this, true);
    }

    private void updateEmptyStyleView() {
        if (mEmptyStyleView != null){
            // The texts are CharSequences, set after the image, so the style is given no ids.
            mEmptyStyleView.updateStyle(getEmptyStyleImgId(), -1, -1);
            TextView text = mEmptyStyleView.findViewById(R.id.empty_style_text);
            if (text != null) {
                text.setText(getEmptyStyleText());
                text.setVisibility(View.VISIBLE);
            }
            // The button keeps its layout-defined visibility unless a subclass returns text from
            // getEmptyStyleButtonText.
            CharSequence buttonText = getEmptyStyleButtonText();
            TextView button = mEmptyStyleView.findViewById(R.id.empty_style_btn);
            if (buttonText != null && button != null) {
                button.setText(buttonText);
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    private void prependListView() {
        mListView = getListView();

        if (mListView != null && mFrameLayout != null) {
            // Index 0 places the list beneath the frame's other children; it stays hidden until
            // showView selects LIST.
            mListView.setVisibility(View.GONE);
            mFrameLayout.addView(mListView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The default getAdapterInterface returns mAdapter, so a subclass using it must assign
        // mAdapter before this point, e.g. in getListView; later reassignments are not picked up.
        mAdapterInterface = getAdapterInterface();
    }

    protected abstract View getListView();

    public abstract boolean isEmpty();

    protected abstract int getEmptyStyleImgId();

    protected abstract CharSequence getEmptyStyleText();

    @Nullable
    protected CharSequence getEmptyStyleButtonText() {
        return null;
    }

    protected abstract void onRefresh();

    protected SwipeListSelectionModeInterface getAdapterInterface() {
        return mAdapter;
    }

    private void setViewVisibility(View view, boolean visibility) {
        if (view != null) {
            view.setVisibility(true == visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * BUSY shows the loading view, blocks pull-to-refresh and ends any running refresh animation.
     * NORMAL picks the empty or list view from isEmpty and allows refresh unless selection mode is
     * on. The listener is told in both cases.
     */
    public void updatePageView(PAGE_STATE pageState) {
        switch (pageState) {
            case BUSY:
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                showView(VIEW_TYPE.LOADING);
                break;
            case NORMAL:
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setEnabled(!mBlSelectionMode);
                }
                showView(isEmpty() ? VIEW_TYPE.EMPTY : VIEW_TYPE.LIST);
                break;

        }

        if (mUpdateListener != null) {
            mUpdateListener.onUpdate(this);
        }
    }

    private void showView(VIEW_TYPE type) {
        // Skipping an unchanged type avoids resetting visibilities on every update.
        if (mCurrentViewType == type) {
            return;
        }

        mCurrentViewType = type;
        setViewVisibility(mEmptyStyleView, (type == VIEW_TYPE.EMPTY));
        setViewVisibility(mLoadingProgrssView, (type == VIEW_TYPE.LOADING));
        setViewVisibility(mListView, (type == VIEW_TYPE.LIST));
    }

    public void setSearchResultLayoutVisibility(boolean isVisible) {
        if (mLayoutSearchResult != null) {
            mLayoutSearchResult.setVisibility(isVisible ? View.VISIBLE:View.GONE);
        }
    }

    public int getSearchResultLayoutVisibility() {
        return mLayoutSearchResult.getVisibility();
    }

    public void updateSearchResult(int filterCount) {
        // Counts above 1 use the plural string, while 0 and 1 use the single-item one; e.g. 3
        // gives str_filtered_items formatted with "3".
        int stringId = filterCount > 1 ? R.string.str_filtered_items : R.string.str_one_filtered_item;
        mLayoutSearchResult.setBackgroundColor(SynoUtils.getColor(R.color.rec_search_result_normal));
        mTvSearchResult.setText(SVSStringUtilsKt.synoStr(stringId, getContext(), String.valueOf(filterCount)));
    }

    public void updateAlertContent(String alertString) {
        // The filter summary and the alert share the search result bar and differ only by
        // background color and text.
        mLayoutSearchResult.setBackgroundColor(SynoUtils.getColor(R.color.rec_search_result_alert));
        mTvSearchResult.setText(alertString);
    }
    public void toggleSelectAll() {
        mAdapterInterface.toggleSelectAll();
    }

    public enum PAGE_STATE {
        BUSY, NORMAL
    }

    private enum VIEW_TYPE {
        UNDEFINED, NONE, LOADING, EMPTY, LIST
    }

    /**
     * Pull-to-refresh is blocked while an item is being swiped and afterwards turned back on only
     * outside selection mode.
     */
    protected SynoRecyclerViewSwipeManager.OnItemSwipeEventListener getSwipeListener() {
        return new SynoRecyclerViewSwipeManager.OnItemSwipeEventListener() {
            @Override
            public void onItemSwipeStarted(int position) {
                setRefreshLayoutEnabled(false);
            }

            @Override
            public void onItemSwipeFinished(int position, int result, int afterSwipeContainerSettleReaction) {
                setRefreshLayoutEnabled(!mBlSelectionMode);
            }
        };
    }

    /**
     * Non-null only while a spinner decoration is attached; setLoadingItemDecorationVisible
     * creates and removes it.
     */
    protected LoadingItemDecoration mLoadingDecoration = null;
    /**
     * Reserves room under the last adapter item and draws a loading view there; the view is
     * inflated and measured once, lazily, the first time the last item is laid out.
     */
    private class LoadingItemDecoration extends RecyclerView.ItemDecoration {
        private View mLoadingView;

        public LoadingItemDecoration() {
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 1. Make sure the view is the last item
            // 2. Expand the rect's bottom value to show the loading view
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                initLoadingView(parent);
                // Only the last item's bottom offset grows, by the loading view's measured height,
                // so the list can scroll far enough to reveal it.
                outRect.bottom += mLoadingView.getMeasuredHeight();
            }
        }

        @Override
        public void onDrawOver(Canvas c, @NonNull RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            // Requires a LinearLayoutManager; the spinner is drawn only when the last adapter item
            // is the last visible one.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
            int lastVisibleIdx = linearLayoutManager.findLastVisibleItemPosition();
            // return if last visible item is not the last item of list
            if (lastVisibleIdx != parent.getAdapter().getItemCount()-1) {
                return;
            } else {
                View lastChildView = linearLayoutManager.findViewByPosition(lastVisibleIdx);
                int left, top;

                c.save();

                // move canvas to the bottom of the item view
                left = 0;
                // Drawing starts at the last child's bottom edge, inside the space getItemOffsets
                // reserved.
                top = lastChildView.getBottom();
                c.translate(left, top);

                // draw loading view in the canvas
                if (mLoadingView != null) {
                    mLoadingView.draw(c);
                }
                c.restore();

                parent.scrollBy(0, 0); // flush the result of onDrawOver(), make sure loading view will be at the bottom of list
            }
        }

        private void initLoadingView(RecyclerView recyclerView) {
            if (mLoadingView != null) {
                return; // break if the view has created
            }

            LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
            mLoadingView = inflater.inflate(R.layout.widget_paging_loading, recyclerView, false);

            // measure the width & height of the view
            int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED);

            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(),
                    mLoadingView.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(),
                    mLoadingView.getLayoutParams().height);

            mLoadingView.measure(childWidth, childHeight);

            // Laid out at the origin because it is never attached to a parent; onDrawOver
            // positions it by translating the canvas.
            mLoadingView.layout(0, 0, mLoadingView.getMeasuredWidth(), mLoadingView.getMeasuredHeight());
        }
    }

    public interface UpdateListener {
        void onUpdate(BaseListView baseListView);
    }
}
