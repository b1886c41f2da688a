/*
 * An open adapter whose only job is to build a CameraAddSimpleHolder for each row. The activation
 * and authentication adapters are returned as this type.
 */
package com.zalvono.dscam.cameraadd

import android.view.View
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.views.SwipeListView

/**
 * Lists cameras with CameraAddSimpleHolder rows.
 */
open class CameraAddSimpleAdapter(
    swipeListView: SwipeListView,
    onItemClickListener: SwipeListAdapter.OnItemClickListener<CamAddModel, CameraAddSimpleHolder>,
) : CameraAddBaseAdapter<CameraAddSimpleHolder>(swipeListView, onItemClickListener) {

    override fun createSwipeViewHolder(adapter: SwipeListAdapter<CamAddModel, CameraAddSimpleHolder>, itemView: View): CameraAddSimpleHolder =
        CameraAddSimpleHolder(adapter, itemView)
}
