package com.zalvono.sylib.advrecyclerview.swipeable;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;

/**
 * The app's swipe manager for swipeable lists: the advrecyclerview manager that the list views
 * create, wrap their adapters with and attach to their RecyclerView; swipe events reach the
 * listener set with setOnItemSwipeEventListener.
 */
public class SynoRecyclerViewSwipeManager extends RecyclerViewSwipeManager {
    /** The swipe events of one item (started; finished with its result and reaction), under this class's name. */
    public interface OnItemSwipeEventListener extends RecyclerViewSwipeManager.OnItemSwipeEventListener {
    }
}
