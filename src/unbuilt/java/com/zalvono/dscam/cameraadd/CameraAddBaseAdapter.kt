package com.zalvono.dscam.cameraadd

import android.view.View
import android.view.ViewGroup
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.databinding.ItemSwipeListBinding
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.svslib.ui.utils.getInflater

abstract class CameraAddBaseAdapter<Holder : CameraAddBaseViewHolder<*>>(swipeListView: SwipeListView, onItemClickListener: SwipeListAdapter.OnItemClickListener) : SwipeListAdapter(swipeListView, onItemClickListener) {

    override fun createHeaderModel(headerName: String): CamAddModel = CamAddModel.create(true)

    override fun createHeaderView(parent: ViewGroup, viewType: Int): View = run {
        return ItemSwipeListBinding.inflate(parent.getInflater(), parent, false).root
    }

    /**
     * Copies the list without adding header rows and sets headerCount to zero, so every position
     * maps directly to an item.
     */
    override fun generateListWithHeader(list: List<SwipeListModel>) = ArrayList(list).also {
        headerCount = 0
    }

    /**
     * No sticky header is used, so onBindHeader has nothing to bind.
     */
    override val usingStickyHeader: Boolean = false

    override fun onBindHeader(holder: SwipeViewHolder) {
        // nothing to do
    }
}
