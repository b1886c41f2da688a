/*
 * Turns scroll movement of either snapshot list into the controller's current position. When a
 * list goes idle, the first completely visible item becomes current and the auto-scroll flag is
 * cleared. During a user drag, reaching a list end or a change in the full list's centre page
 * updates the position earlier.
 */
package com.zalvono.dscam.snapshot;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * scroll listener for full screen view list or thumbnail view list
 */
public class SnapshotViewerScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Captured when the listener is built, so it refers to the controller instance of that moment;
     * the int overload below looks the instance up again.
     */
    private final SnapshotViewerController ctrl = SnapshotViewerController.getInstance();

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
            setCurPosition(recyclerView);
            ctrl.isAutoScrolling = false;
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Skipped while the controller's own scroll runs. At an end, the list cannot move further
        // in dx's direction, so the first fully visible item is taken at once. Otherwise the full
        // list reports the page under its centre with fromFullView true, so the pager is not
        // pulled back under the finger; this sets isAutoScrolling, and later offsets are ignored
        // until idle.
        if(!ctrl.isAutoScrolling && !recyclerView.canScrollHorizontally(dx)) {
            setCurPosition(recyclerView);
        }
        else if(recyclerView instanceof SnapshotViewerFullViewList && !ctrl.isAutoScrolling){
            View v = recyclerView.findChildViewUnder(recyclerView.getWidth() / 2, recyclerView.getHeight() / 2);
            if(v != null) {
                int position = recyclerView.getChildLayoutPosition(v);
                setCurPosition(position);
            }
        }
    }

    private void setCurPosition(int position){
        final SnapshotViewerController ctrl = SnapshotViewerController.getInstance();
        if (ctrl.getCurPosition() != position) {
            ctrl.setCurPosition(position, false, true);
        }
    }

    private void setCurPosition(RecyclerView recyclerView){
        if (recyclerView.getLayoutManager() != null) {
            // The cast holds for LinearLayoutManager and its subclasses, such as the full list's
            // GridLayoutManager; -1 means no item is fully visible yet.
            int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (-1 != firstVisibleItemPosition && ctrl.getCurPosition() != firstVisibleItemPosition) {
                ctrl.setCurPosition(firstVisibleItemPosition);
            }
        }
    }
}
