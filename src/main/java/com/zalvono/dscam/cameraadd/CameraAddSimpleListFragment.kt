/*
 * Wires the simple camera-add list together. It supplies an adapter built with a do-nothing item
 * click listener and a list view created from the container's context, while subclasses stay
 * abstract for the rest of the fragment.
 */
package com.zalvono.dscam.cameraadd

import android.view.ViewGroup
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.views.SwipeListView

abstract class CameraAddSimpleListFragment : CameraAddBaseListFragment<CameraAddSimpleAdapter, CameraAddSimpleListView>() {

    override fun createAdapter(swipeListView: SwipeListView): CameraAddSimpleAdapter {
        return CameraAddSimpleAdapter(swipeListView, createOnItemListener())
    }

    override fun createListView(container: ViewGroup): CameraAddSimpleListView {
        return CameraAddSimpleListView(container.context)
    }

    /**
     * The anonymous object overrides nothing, so every callback of the listener interface keeps
     * its default body.
     */
    protected fun createOnItemListener(): SwipeListAdapter.OnItemClickListener<CamAddModel, CameraAddSimpleHolder> {
        return object : SwipeListAdapter.OnItemClickListener<CamAddModel, CameraAddSimpleHolder> {}
    }
}
