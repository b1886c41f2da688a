package com.zalvono.sylib.advrecyclerview.swipeable;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemViewHolder;

/**
 * The app's swipe manager: the library's manager over the list it is attached to, which can also
 * slide every open row of that list back to rest.
 */
public class SynoRecyclerViewSwipeManager extends RecyclerViewSwipeManager {
    private RecyclerView recyclerView;

    /** The library's swipe listener under the app's manager. */
    public interface OnItemSwipeEventListener extends RecyclerViewSwipeManager.OnItemSwipeEventListener {
    }

    @Override
    public void attachRecyclerView(RecyclerView rv) {
        super.attachRecyclerView(rv);
        recyclerView = rv;
    }

    @Override
    public void release() {
        super.release();
        recyclerView = null;
    }

    /** Slides each shown row that stands open back to rest; skipped while the list computes its layout. */
    public void closeAllSwipe() {
        if (recyclerView == null || recyclerView.isComputingLayout() || recyclerView.getAdapter() == null) {
            return;
        }
        cancelSwipe();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder instanceof SwipeableItemViewHolder
                    && ((SwipeableItemViewHolder) holder).getSwipeItemHorizontalSlideAmount() != 0f) {
                ((SwipeableItemViewHolder) holder).setSwipeItemHorizontalSlideAmount(0f);
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    recyclerView.getAdapter().notifyItemChanged(position);
                }
            }
        }
    }
}
