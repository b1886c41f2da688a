/*
 * Base fragment for time-lapse lists that connects the list, its adapter and the shared
 * TimeLapseController. createAdapter builds a click listener and passes it to the subclass's
 * adapter factory. A click on a non-header row selects its model, scrolls to it, then calls the
 * subclass's onItemClick.
 */
package com.zalvono.dscam.timeLapse

import android.content.res.Configuration

import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.fragments.BaseListFragment
import com.zalvono.dscam.views.SwipeListView

abstract class BaseTimeLapseFragment<
    Adapter : BaseTimeLapseListAdapter,
    ListView : BaseTimeLapseListView<Adapter>
    > : BaseListFragment<TimeLapseModel, Adapter, ListView>() {

    /**
     * On first access this points the shared TimeLapseController object's fragment at this
     * fragment and returns that same object, so the controller refers to whichever fragment last
     * touched it first.
     */
    val controller: TimeLapseController by lazy {
        TimeLapseController.fragment = this@BaseTimeLapseFragment
        TimeLapseController
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every visible row so that rows laid out before the configuration change pick up
        // the new configuration.
        adapter.notifyDataSetChanged()
    }

    /**
     * Override this function to create adapter.
     */
    override fun createAdapter(swipeListView: SwipeListView): Adapter {
        // Connects the base class's single-argument hook to the subclass factory, passing it the
        // listener built below.
        return createAdapter(
            swipeListView,
            createTimeLapseCallBackListener()
        )
    }

    /**
     * Override this function to create adapter.
     */
    abstract fun createAdapter(
        swipeListView: SwipeListView,
        itemClickListener:
            SwipeListAdapter.OnItemClickListener<TimeLapseModel, TimeLapseViewHolder>
    ): Adapter

    abstract fun onItemClick(holder: TimeLapseViewHolder)

    /**
     * Remove the models from adapter. If any model is deleted, return true.
     */
    open fun deleteItems(models: List<TimeLapseModel>): Boolean {
        return adapter.listModel.removeAll(models)
    }

    open fun loadData() {
        controller.loadData(0)
    }

    private fun createTimeLapseCallBackListener(): SwipeListAdapter.OnItemClickListener<TimeLapseModel, TimeLapseViewHolder> {
        return object : SwipeListAdapter.OnItemClickListener<TimeLapseModel, TimeLapseViewHolder> {
            override fun onItemClicked(holder: TimeLapseViewHolder, position: Int) {
                // Header rows are skipped, so neither selection nor onItemClick ever receives a
                // header holder.
                if (holder.isHeader()) return
                // Selection and scrolling happen before the subclass handler runs, so onItemClick
                // sees the model already selected.
                selectModelAndScroll(holder.model)
                onItemClick(holder)
            }
        }
    }
}
