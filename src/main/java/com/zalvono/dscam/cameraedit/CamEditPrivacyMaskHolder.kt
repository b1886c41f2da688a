/*
 * View holder for one row of the privacy mask list. It keeps the row's model and fills the row's
 * views from that model and the row's position.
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

class CamEditPrivacyMaskHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var model: CamPrivacyMaskModel? = null

    fun onBind(position: Int, size: Int) {
        val binding = ItemCamEditZoneListBinding.bind(itemView)
        // The title is the zone string followed by the 1-based position, so position 0 shows as
        // zone 1.
        binding.zoneTitle.text = "${R.string.zone.str(context)} ${position + 1}"
        binding.itemSelected.visibility = if (isSelect) View.VISIBLE else View.INVISIBLE
        // When the list holds one row or fewer, the remove button is hidden, so the last zone
        // cannot be removed.
        binding.removeButton.visibility = if (size <= 1) View.GONE else View.VISIBLE
        binding.container.setBackgroundColor(
            context.color(if (isSelect) com.zalvono.svslib.ui.R.color.C15 else android.R.color.transparent)
        )
    }

    /**
     * Rows whose model is a header type are treated as the add-zone button; a null model is not.
     */
    fun isAddZoneButton(): Boolean = model?.type == Swipeable.ViewType.HEADER

    /**
     * A row with no model counts as not selected.
     */
    val isSelect: Boolean get() = model?.isSelect ?: false


}
