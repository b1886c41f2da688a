package com.zalvono.dscam.reclist

import com.zalvono.svslib.core.model.Swipeable

/**
 * One row of a BaseSwipeListAdapter list: its data and its kind. The default id joins the kind
 * and the data's hash, so header, loading and data rows never share an id.
 */
open class ListItemDataWrapper<T>(val data: T?) {
    open var viewType: Swipeable.ViewType = Swipeable.ViewType.NORMAL

    open val itemId: Long
        get() = (viewType.ordinal.toLong() shl 32) or (data.hashCode().toLong() and 0xffffffffL)
}
