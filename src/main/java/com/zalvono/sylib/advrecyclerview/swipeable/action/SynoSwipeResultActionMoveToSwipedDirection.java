package com.zalvono.sylib.advrecyclerview.swipeable.action;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;

/** After a swipe the row stays slid to the swiped side, showing its option buttons. */
public class SynoSwipeResultActionMoveToSwipedDirection extends SwipeResultActionMoveToSwipedDirection {
}
