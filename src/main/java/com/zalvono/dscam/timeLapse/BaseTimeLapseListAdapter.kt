/*
 * Base adapter that creates time-lapse row holders and the list header view. Each holder receives
 * the controller passed to this adapter, so rows can act on it.
 */
package com.zalvono.dscam.timeLapse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.views.SwipeListView

abstract class BaseTimeLapseListAdapter(
    val controller: TimeLapseController,
    swipeListView: SwipeListView,
    onItemClickListener: SwipeListAdapter.OnItemClickListener<TimeLapseModel, TimeLapseViewHolder>
) : SwipeListAdapter<TimeLapseModel, TimeLapseViewHolder>(
    swipeListView,
    onItemClickListener
) {

    override fun createSwipeViewHolder(
        adapter: SwipeListAdapter<TimeLapseModel, TimeLapseViewHolder>,
        itemView: View
    ): TimeLapseViewHolder {
        // Passes the adapter argument through, so the holder receives it rather than assuming it
        // is this instance.
        return TimeLapseViewHolder(controller, adapter, itemView)
    }

    override fun createHeaderView(parent: ViewGroup, viewType: Int): View {
        // Inflates with attachToRoot false, so the list attaches the view itself while parent
        // still supplies the layout parameters.
        return LayoutInflater.from(parent.context).inflate(R.layout.swipe_list_header, parent, false)
    }
}
