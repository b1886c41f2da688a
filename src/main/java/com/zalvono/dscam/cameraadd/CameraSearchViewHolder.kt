package com.zalvono.dscam.cameraadd

import android.view.View
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.models.CameraDataManager

/**
 * A search result row: the camera with a check mark when selected, and a note when the server
 * already has it.
 */
class CameraSearchViewHolder(
    adapter: SwipeListAdapter<CamAddModel, out CameraAddBaseViewHolder<*>>,
    itemView: View,
) : CameraAddSimpleHolder(adapter, itemView) {

    override fun updateContent() {
        super.updateContent()
        binding.existingIndicator.visibility =
            if (CameraDataManager.getInstance().isExist(model.serialNumber)) View.VISIBLE else View.GONE
    }

    override fun updateSelectionUiVisible() {
        binding.cameraSelected.visibility = View.VISIBLE
        binding.cameraSelected.isSelected = model.isSelected
    }

    override fun updateSelected() {
        super.updateSelected()
        updateSelectionUiVisible()
    }
}
