/*
 * Horizontal pager of full-size snapshots: a one-row horizontal grid whose PagerSnapHelper settles
 * on a single page per swipe, with a SnapshotViewerScrollListener reporting each page change to
 * the controller.
 */
package com.zalvono.dscam.snapshot;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dscam.snapshot.adapters.SnapshotViewerAdapter;

/**
 * recycler view class to show full view snapshot view list
 */
public class SnapshotViewerFullViewList extends RecyclerView {

    public SnapshotViewerFullViewList(Context context) {
        super(context);
        // The list's own size does not depend on its contents, which lets RecyclerView skip
        // resizing itself on item changes.
        setHasFixedSize(true);
        initView();
    }

    public SnapshotViewerFullViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHasFixedSize(true);
        initView();
    }

    private void initView() {
        final SnapshotViewerAdapter adapter = new SnapshotViewerAdapter(true);
        setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(this.getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        setLayoutManager(manager);
        addOnScrollListener(new SnapshotViewerScrollListener());

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);
    }

    /**
     * release action
     */
    public void release(){
        // Removes the scroll listener so that scrolling no longer reaches the controller after
        // release.
        this.clearOnScrollListeners();
    }
}
