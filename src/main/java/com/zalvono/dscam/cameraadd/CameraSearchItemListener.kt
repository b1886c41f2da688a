package com.zalvono.dscam.cameraadd

import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CamAddModel

/**
 * The search list is always in selection mode, where a tap toggles the row's selection in the
 * adapter; a plain click has nothing more to do.
 */
class CameraSearchItemListener : SwipeListAdapter.OnItemClickListener<CamAddModel, CameraSearchViewHolder> {
    override fun onItemClicked(holder: CameraSearchViewHolder, position: Int) {}
}
