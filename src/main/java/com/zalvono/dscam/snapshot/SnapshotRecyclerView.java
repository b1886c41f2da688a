/*
 * Builds the snapshot grid: a RecyclerView with its own adapter and a GridLayoutManager whose
 * column count follows the display width in inches, with header rows spanning the full width. Two
 * decorations add spacing and sticky headers. An endless-scroll listener asks the list controller
 * to load more near the end. The span lookup and the spacing both read the controller's model. A
 * landscape or portrait change recomputes the columns, the scroll threshold and the bindings.
 */
package com.zalvono.dscam.snapshot;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.snapshot.adapters.SnapshotRecyclerViewAdapter;
import com.zalvono.dscam.snapshot.model.SnapshotModel;
import com.zalvono.dscam.ui.EndlessRecyclerViewScrollListener;
import com.zalvono.dscam.ui.StickyHeaderDecorator;
import com.zalvono.dscam.utils.SynoUtils;

public class SnapshotRecyclerView extends RecyclerView {
    private GridLayoutManager mLayoutManager = null;
    private ScrollListener mScrollListener = null;
    private final int mItemSpace = SynoUtils.getDimension(R.dimen.snapshot_grid_padding);
    /**
     * Column count set by updateSpan; header items span all of it.
     */
    private int mSpan = 0;

    public SnapshotRecyclerView(Context context) { // for grid
        super(context);
        setHasFixedSize(true);
        initView();
    }

    private void initView() {
        SnapshotRecyclerViewAdapter adapter = new SnapshotRecyclerViewAdapter();
        setAdapter(adapter);
        updateSpan();
        // updateSpan must run first because the layout manager is built with mSpan.
        mLayoutManager = new GridLayoutManager(getContext(), mSpan);
        mLayoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        SnapshotModel model = SnapshotListViewController.getInstance().getModel();
                        // Headers take the whole row and other items one column; an empty model
                        // gives every position one column.
                        return (!model.isEmpty() && model.get(position).isHeader()) ? mSpan : 1;
                    }
                });
        setLayoutManager(mLayoutManager);
        SpacesItemDecoration gridPaddingDecorator = new SpacesItemDecoration(mItemSpace);
        StickyHeaderDecorator stickyHeaderDecorator = new StickyHeaderDecorator(this, adapter.getStickyHeaderInterface());
        addItemDecoration(gridPaddingDecorator);
        addItemDecoration(stickyHeaderDecorator);
        
        // Negative right padding equal to the right offset SpacesItemDecoration gives each item,
        // so the last column's trailing gap lies outside the view.
        setPadding(0, 0, -mItemSpace, 0);
        addScrollListener();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ((newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) && (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT))
            return;

        updateSpan();
        mLayoutManager.setSpanCount(mSpan);
        addScrollListener();
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Sets the load-more threshold to about one screen of items, treating cells as squares of
     * screen width over cols. Example: 1080x2400 px with 4 columns gives 270 px cells, 8 rows and
     * a threshold of 32. The old listener is removed first so configuration changes do not stack
     * listeners.
     */
    private void addScrollListener() {
        int cols = mLayoutManager.getSpanCount();
        DisplayMetrics metrics = App.getContext().getResources().getDisplayMetrics();
        int widthPx = metrics.widthPixels / cols;
        int heightPx = metrics.heightPixels;
        int visibleRows = heightPx / widthPx;
        removeOnScrollListener(mScrollListener);
        addOnScrollListener(mScrollListener = new ScrollListener(visibleRows * cols));
    }

    private void updateSpan() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int orientation = getResources().getConfiguration().orientation;
        // Pixels over dots per inch gives the width in inches, rounded up, with at least 4
        // columns. Example: 1080 px at 420 dpi is 2.57 in, ceil 3, so 4 columns; 2400 px at 420
        // dpi gives 6.
        double dpi = (orientation == Configuration.ORIENTATION_PORTRAIT) ? metrics.xdpi : metrics.ydpi;
        mSpan = (int)Math.max(4, Math.ceil(metrics.widthPixels / dpi));
    }

    private class ScrollListener extends EndlessRecyclerViewScrollListener {

        ScrollListener(int visibleThreshold) {
            super(mLayoutManager, visibleThreshold);
        }

        @Override
        public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            SnapshotListViewController.getInstance().loadMore();
        }
    }

    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpace;

        public SpacesItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Add top margin except for headers and the first row after a header
            boolean needsTopSpace = false;
            // Headers get no top gap. Any other item gets one only when none of the spanCount
            // positions before it is a header. Example with 4 columns and a header at 0: items 1
            // to 4 get no gap, and item 5 gets one.
            if (view instanceof GridLayoutHeader) {
                needsTopSpace = false;
            } else if (parent.getLayoutManager() instanceof GridLayoutManager) {
                int childPosition = parent.getChildAdapterPosition(view);
                int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                SnapshotModel model = SnapshotListViewController.getInstance().getModel();
                loop:
                for (int i = 1; i <= spanCount; i++) {
                    int index = childPosition - i;
                    if (index >= 0 && model.size() > index && model.get(index).isHeader()) {
                        needsTopSpace = false;
                        break loop;
                    }
                    needsTopSpace = true;
                }
            } else {
                needsTopSpace = true;
            }

            // Every item gets a right gap of mSpace and no left or bottom gap.
            outRect.left = 0;
            outRect.top = needsTopSpace ? mSpace : 0;
            outRect.right = mSpace;
            outRect.bottom = 0;
        }
    }

}
