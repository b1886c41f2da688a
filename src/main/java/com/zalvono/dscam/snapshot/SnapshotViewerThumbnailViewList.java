/*
 * Builds a horizontal strip of snapshot thumbnails that snaps the nearest item to the centre and
 * outlines that centre slot. Side padding is derived from the current width so the first and last
 * items can reach the middle. It is recomputed on every layout and on orientation change, each
 * time re-applying the viewer controller's current position. A paging listener asks the list
 * controller for more entries as the user nears the end, and it is rebuilt when the width may
 * change.
 */
package com.zalvono.dscam.snapshot;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.snapshot.adapters.SnapshotViewerAdapter;
import com.zalvono.dscam.ui.EndlessRecyclerViewScrollListener;
import com.zalvono.dscam.utils.SynoUtils;

public class SnapshotViewerThumbnailViewList extends RecyclerView {

    /**
     * Full gap between items; SpacesItemDecoration gives half of it to each side, so neighbours
     * end up one full gap apart.
     */
    private final int mItemSpace;
    private final int mHalfItemSpace;
    private final int mViewSize;
    /**
     * Left edge of the centre slot, also used as the left and right padding.
     */
    private int mMiddlePosition = 0;
    private LinearLayoutManager mLayoutManager = null;
    private ScrollListener mScrollListener = null;

    public SnapshotViewerThumbnailViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemSpace = SynoUtils.getDimension(R.dimen.snapshot_viewer_padding);
        mHalfItemSpace = mItemSpace / 2;
        mViewSize = SynoUtils.getDimension(R.dimen.snapshot_viewer_list_width);
        setHasFixedSize(true);
        initView();
        addScrollListener();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            addScrollListener();
            setMiddlePosition();
            getAdapter().notifyDataSetChanged();
            SnapshotViewerController controller = SnapshotViewerController.getInstance();
            // If scrolling, keep focus until it stops scrolling.
            if (getScrollState() == SCROLL_STATE_IDLE) {
                controller.setCurPosition(controller.getCurPosition(), true);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setMiddlePosition();
    }

    private void initView() {
        setAdapter(new SnapshotViewerAdapter(false));
        mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        setLayoutManager(mLayoutManager);
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(this);
        addItemDecoration(new SpacesItemDecoration());
        addItemDecoration(new SelectedItemDecoration());
        addOnScrollListener(new SnapshotViewerScrollListener());
    }

    private void setMiddlePosition() {
        // Example: width 1080, mViewSize 200 and mHalfItemSpace 10 give (1080-200)/2-10 = 430. The
        // first item then starts at 440 after its 10px offset, so its centre lands at 540, the
        // middle of the view.
        mMiddlePosition = (getWidth() - mViewSize) / 2 - mHalfItemSpace;
        setPadding(mMiddlePosition, 0, mMiddlePosition, 0);
        // Lets items draw into the padding, so neighbours stay visible on both sides of the
        // centred one.
        setClipToPadding(false);
        SnapshotViewerController controller = SnapshotViewerController.getInstance();
        // Re-sends the current position after the padding has changed.
        controller.setCurPosition(controller.getCurPosition());
    }

    private void addScrollListener() {
        // Integer division gives the number of whole thumbnails that fit across the screen. For
        // example, 1080/200 = 5, so the paging listener gets a threshold of 15.
        int visibleThreshold = App.getContext().getResources().getDisplayMetrics().widthPixels / (SynoUtils.getDimension(R.dimen.snapshot_viewer_list_width));
        // Drops the listener from an earlier call so only the one with the newest threshold stays
        // active.
        removeOnScrollListener(mScrollListener);
        mScrollListener = new ScrollListener(visibleThreshold * 3);
        addOnScrollListener(mScrollListener);
    }

    public void release() {
        // Clears every scroll listener added in initView as well as the paging one.
        clearOnScrollListeners();
    }

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            outRect.left = mHalfItemSpace;
            outRect.top = mItemSpace;
            outRect.right = mHalfItemSpace;
            outRect.bottom = mItemSpace;
        }
    }

    private class SelectedItemDecoration extends RecyclerView.ItemDecoration {
        private final int mColor = SynoUtils.getColor(R.color.snapshot_viewer_thumbnail_list_focus_color);
        private final Paint mPaint = new Paint();

        public SelectedItemDecoration() {
            mPaint.setColor(mColor);
            mPaint.setStrokeWidth(mItemSpace);
            mPaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
            // Outlines the fixed centre slot rather than a particular child: one item width plus a
            // full spacing, so it covers the centred item and its side offsets. A top inset of
            // half the spacing, with a stroke as wide as the spacing, keeps the stroke on the
            // canvas.
            c.drawRect(mMiddlePosition,
                    mHalfItemSpace,
                    mMiddlePosition + mViewSize + mItemSpace,
                    c.getHeight() - mHalfItemSpace,
                    mPaint);
        }
    }

    private class ScrollListener extends EndlessRecyclerViewScrollListener {
        ScrollListener(int visibleThreshold) {
            // Needs mLayoutManager, so it must be created after initView; the constructor keeps
            // that order.
            super(mLayoutManager, visibleThreshold);
        }
        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            // The page and count arguments are ignored; the list controller decides what to load
            // next.
            SnapshotListViewController.getInstance().loadMore();
        }
    }
}
