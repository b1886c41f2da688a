// Stand-in for the AmazingListView library's list (com.foound.widget; no registry serves it),
// written from the event and PTZ list views that use it: a ListView that shows a loading row at
// its end while its AmazingAdapter may have more pages, and keeps a pinned header for the
// section of the top row, pushed up by the next section's first row.
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView implements AbsListView.OnScrollListener {
    private View mLoadingView;
    private boolean mLoadingShown;
    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderOffset;
    private AmazingAdapter mAdapter;

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) setFadingEdgeLength(0);
        requestLayout();
    }

    public void setLoadingView(View view) {
        mLoadingView = view;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) mAdapter.listView = null;
        mAdapter = adapter instanceof AmazingAdapter ? (AmazingAdapter) adapter : null;
        if (mAdapter != null) mAdapter.listView = this;
        super.setAdapter(adapter);
    }

    void showLoadingView(boolean show) {
        if (mLoadingView == null || show == mLoadingShown) return;
        mLoadingShown = show;
        if (show) {
            addFooterView(mLoadingView, null, false);
        } else {
            removeFooterView(mLoadingView);
        }
    }

    private void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null) return;
        mHeaderVisible = position >= 0 && position < mAdapter.getCount()
                && mAdapter.getSectionForPosition(position) >= 0;
        if (!mHeaderVisible) return;
        mAdapter.configurePinnedHeader(mHeaderView, position, 255);
        mHeaderOffset = 0;
        View next = getChildAt(1);
        if (next != null && position + 1 < mAdapter.getCount() && mAdapter.isSectionStart(position + 1)
                && next.getTop() < mHeaderView.getHeight()) {
            mHeaderOffset = next.getTop() - mHeaderView.getHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderVisible) {
            canvas.save();
            canvas.translate(0, mHeaderOffset);
            canvas.clipRect(0, 0, getWidth(), mHeaderView.getMeasuredHeight());
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
