/*
 * Shows one line of title text in a preview-list row, chosen by that row's model.
 */
package com.zalvono.dscam.cameraadd

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CamAddModel

/**
 * The title above each preview group: cameras still needing authentication, or cameras ready to
 * be added.
 */
class CameraAddPreviewHeaderViewHolder(
    adapter: SwipeListAdapter<CamAddModel, out SwipeListAdapter.SwipeViewHolder<CamAddModel>>,
    itemView: View,
) : SwipeListAdapter.SwipeViewHolder<CamAddModel>(adapter, itemView) {

    /**
     * Built on first use and added to the swipeable container at that moment, so each holder adds
     * it once however often onBind runs.
     */
    private val titleView: TextView by lazy {
        TextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            swipeableContainerView.addView(this)
        }
    }

    fun onBind() {
        titleView.text = context.getString(if (model.needAuth) R.string.unauth_devices else R.string.addable_devices)
    }
}
