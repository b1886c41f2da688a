/*
 * Adapter for the authentication step that puts one input row ahead of the camera rows. That row
 * is bound to the authViewModel of a CameraAddViewModel scoped to the list view's context. The
 * context must be a ViewModelStoreOwner, or the cast fails when the adapter is constructed.
 */
package com.zalvono.dscam.cameraadd

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.views.SwipeListView

class CameraAddAuthenticateAdapter(
    swipeListView: SwipeListView,
    onItemClickListener: SwipeListAdapter.OnItemClickListener<CamAddModel, CameraAddSimpleHolder>,
) : CameraAddSimpleAdapter(swipeListView, onItemClickListener) {

    private val viewModel = ViewModelProvider(swipeListView.context as ViewModelStoreOwner)[CameraAddViewModel::class.java]

    /**
     * Created lazily once, so every rebuild of the list reuses the same header model.
     */
    private val inputModel: CamAddModel by lazy {
        createHeaderModel()
    }

    override fun createHeaderViewHolder(view: View) =
        CameraAddAuthenticateInputViewHolder(this, view)

    override fun generateListWithHeader(list: List<CamAddModel>): ArrayList<CamAddModel> {
        val listWithHeader = ArrayList<CamAddModel>(list)
        // Set to 1 to match the single header inserted at index 0.
        headerCount = 1
        listWithHeader.add(0, inputModel)
        return listWithHeader
    }

    override fun onBindHeader(holder: SwipeListAdapter.SwipeViewHolder<CamAddModel>) {
        (holder as? CameraAddAuthenticateInputViewHolder)?.onBind(viewModel.authViewModel)
    }
}
