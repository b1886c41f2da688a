package com.zalvono.dscam.cameraadd

import android.view.View
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CamAddModel

/**
 * A selected camera in the preview, with a button that removes it from the selection.
 */
class CameraAddPreviewViewHolder(
    adapter: SwipeListAdapter<CamAddModel, out CameraAddBaseViewHolder<*>>,
    itemView: View,
) : CameraAddSimpleHolder(adapter, itemView) {

    override fun updateContent() {
        super.updateContent()
        binding.deleteButton.visibility = View.VISIBLE
        binding.deleteButton.setOnClickListener { (adapter as? CameraAddPreviewAdapter)?.remove(this) }
    }
}
