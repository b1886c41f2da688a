package com.zalvono.sylib.advrecyclerview.swipeable.action;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;

/** After a swipe the row goes back to rest. */
public class SynoSwipeResultActionDefault extends SwipeResultActionDefault {
}
