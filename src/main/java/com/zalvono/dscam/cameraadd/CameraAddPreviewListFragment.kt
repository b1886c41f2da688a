/*
 * Connects the preview adapter to the wizard's shared CameraAddViewModel. The list redraws from
 * observeSelectedCamera, and a removal in the adapter calls unSelect, which changes that selection
 * and so the list itself.
 */
package com.zalvono.dscam.cameraadd

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.views.SwipeListView

/**
 * The selected cameras, grouped by whether they still need authentication; a row can be removed
 * from the selection.
 */
class CameraAddPreviewListFragment :
    CameraAddBaseListFragment<CameraAddPreviewAdapter, CameraAddPreviewListFragment.PreviewListView>() {

    class PreviewListView(context: Context) : CameraAddBaseListView<CameraAddPreviewAdapter>(context)

    override fun createListView(container: ViewGroup) = PreviewListView(container.context)

    override fun createAdapter(swipeListView: SwipeListView) = CameraAddPreviewAdapter(
        swipeListView,
        object : SwipeListAdapter.OnItemClickListener<CamAddModel, CameraAddBaseViewHolder<*>> {
            /**
             * Tapping a row does nothing here; only the remove callback changes data.
             */
            override fun onItemClicked(holder: CameraAddBaseViewHolder<*>, position: Int) {}
        },
    ).apply {
        onRemoveListener = { viewModel.unSelect(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observed with viewLifecycleOwner, so the observer is dropped with the fragment's view
        // and added again if the view is recreated.
        viewModel.observeSelectedCamera(viewLifecycleOwner) { applyListData(it) }
    }
}
