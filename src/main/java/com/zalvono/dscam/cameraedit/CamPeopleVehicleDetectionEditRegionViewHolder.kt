/*
 * Keeps the model bound to one list row and derives from it whether the row is the control block
 * and whether it is selected. onBind labels a region row with the zone string and a 1-based number
 * and shows the selection mark and highlight.
 */
package com.zalvono.dscam.cameraedit

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.ItemCamEditZoneListBinding
import com.zalvono.svslib.core.model.Swipeable
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.ui.utils.color
import com.zalvono.svslib.ui.utils.context

class CamPeopleVehicleDetectionEditRegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var model: CamPeopleVehicleDetectionRegionModel? = null
    val isControlBlock: Boolean get() = model?.type == Swipeable.ViewType.HEADER
    /**
     * A holder with no model counts as not selected.
     */
    val isSelect: Boolean get() = model?.isSelect ?: false

    fun onBind(position : Int) {
        with(ItemCamEditZoneListBinding.bind(itemView)) {
            // Position 0 shows the zone string followed by 1.
            zoneTitle.text = R.string.zone.str(context).plus((position + 1))
            itemSelected.visibility = if (isSelect) View.VISIBLE else View.INVISIBLE
            // A selected row gets the C15 background; others stay transparent.
            container.setBackgroundColor(context.color(if (isSelect) com.zalvono.svslib.ui.R.color.C15 else  android.R.color.transparent))
        }
    }

}
