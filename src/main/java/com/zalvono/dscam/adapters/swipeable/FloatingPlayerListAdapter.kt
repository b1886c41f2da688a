/*
 * Turns a swipe list into one whose first row is a header, with a spacer in that header sized to
 * the player info view so the items start below it. generateListWithHeader puts one header model
 * in front of the items, and onBindHeader then resizes the header_pusher spacer. Callers set the
 * sticky-header flag, which getUsingStickyHeader then reports.
 */
package com.zalvono.dscam.adapters.swipeable

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvono.dscam.R
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.svslib.core.model.Swipeable

/**
 * A base class of [SwipeListAdapter] for floating player list views with a header.
 * @param Model A subtype of [Swipeable] which is the model of card view
 * @param VH A subtype of [SwipeListAdapter.SwipeViewHolder] which holds the view of card
 */
abstract class FloatingPlayerListAdapter<Model : Swipeable, VH : SwipeListAdapter.SwipeViewHolder<Model>>(swipeListView: SwipeListView,
                                                                                                         onItemClickListener: SwipeListAdapter.OnItemClickListener<Model, VH>,
                                                                                                         private var playerInfo: View?,
                                                                                                         var floatingPlayer: NewFloatingPlayer? = null)
    : SwipeListAdapter<Model, VH>(swipeListView, onItemClickListener) {

    private var usingStickyHeader: Boolean = false

    fun setUsingStickyHeader(usingStickyHeader: Boolean) {
        this.usingStickyHeader = usingStickyHeader
    }

    override fun getUsingStickyHeader(): Boolean {
        return usingStickyHeader
    }

    override fun createHeaderView(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.floating_player_list_fragment_header, parent, false)
    }


    override fun onBindHeader(holder: SwipeViewHolder<Model>) {
        if (playerInfo != null) {
            val headerPusher = holder.itemView.findViewById<View>(R.id.header_pusher)
            // The height comes from the last measure pass, so if playerInfo has not been measured
            // yet the spacer gets a height of 0.
            headerPusher.layoutParams.height = playerInfo!!.measuredHeight
            // Changing layoutParams in place does not start a new layout pass, so requestLayout is
            // needed to apply the new height.
            holder.itemView.findViewById<View>(R.id.header_pusher).requestLayout()
        }
    }

    override fun generateListWithHeader(list: List<Model>): ArrayList<Model> {
        val newModels = arrayListOf<Model>()
        // headerCount is set to 1 to match the single header model added next; an empty list still
        // gives a one-item list that holds only the header.
        headerCount = 1
        newModels.add(createHeaderModel())
        newModels.addAll(list)

        return newModels
    }
}
