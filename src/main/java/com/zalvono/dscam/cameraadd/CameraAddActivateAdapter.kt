/*
 * Extends the camera-add list adapter so that the list starts with one input header row. The
 * header is bound to the activation state held by a CameraAddViewModel taken from the hosting
 * context's ViewModelStore.
 */
package com.zalvono.dscam.cameraadd

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.views.SwipeListView

class CameraAddActivateAdapter(
    swipeListView: SwipeListView,
    onItemClickListener: SwipeListAdapter.OnItemClickListener<CamAddModel, CameraAddSimpleHolder>
) : CameraAddSimpleAdapter(swipeListView, onItemClickListener) {

    /**
     * The adapter's context must be a ViewModelStoreOwner, otherwise the cast throws; the adapter
     * shares the owner's CameraAddViewModel instance.
     */
    private val viewModel = ViewModelProvider(swipeListView.context as ViewModelStoreOwner)[CameraAddViewModel::class.java]

    /**
     * Created once, so every regenerated list reuses the same header object.
     */
    private val inputModel by lazy { createHeaderModel() }

    override fun createHeaderViewHolder(view: View) = CameraAddActivateInputViewHolder(this, view)

    /**
     * For example, a three-item list becomes four items, with the header at index 0 and
     * headerCount set to 1.
     */
    override fun generateListWithHeader(list: List<CamAddModel>): ArrayList<CamAddModel> {
        return ArrayList(list).apply {
            headerCount = 1
            add(0, inputModel)
        }
    }

    /**
     * A holder of any other type is skipped by the safe cast.
     */
    override fun onBindHeader(holder: SwipeListAdapter.SwipeViewHolder<CamAddModel>) {
        (holder as? CameraAddActivateInputViewHolder)?.onBind(viewModel.activateViewModel)
    }
}
