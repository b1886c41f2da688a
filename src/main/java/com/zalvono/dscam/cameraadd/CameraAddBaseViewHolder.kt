/*
 * Base view holder for camera-add rows. It inflates its binding lazily into the swipeable
 * container. On every bind it refreshes the content first and then the visibility of the selection
 * UI. Subclasses supply inflateContent and may override both update hooks, which do nothing by
 * default.
 */
package com.zalvono.dscam.cameraadd

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CamAddModel

abstract class CameraAddBaseViewHolder<BindingType : ViewBinding>(
    adapter: SwipeListAdapter<CamAddModel, out CameraAddBaseViewHolder<*>>,
    itemView: View,
) : SwipeListAdapter.SwipeViewHolder<CamAddModel>(adapter, itemView) {

    /**
     * Inflation waits until the binding is first used and attaches to swipeableContainerView only
     * that once.
     */
    protected val binding: BindingType by lazy {
        inflateContent(layoutInflater, swipeableContainerView, true)
    }

    override fun onBind(position: Int) {
        // The base bind runs before the hooks, so they see its result.
        super.onBind(position)
        updateContent()
        updateSelectionUiVisible()
    }

    protected open fun updateContent() {}
    protected open fun updateSelectionUiVisible() {}

    protected abstract fun inflateContent(inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean): BindingType
}
