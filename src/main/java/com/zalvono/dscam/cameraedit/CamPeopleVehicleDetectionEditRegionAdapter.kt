/*
 * Feeds the region list from dataList and always adds one control block model after the regions,
 * holding the add region button. displayList is the list that is really shown; the dataList getter
 * hides its last entry and the setter adds a new control block, so the regions and the control
 * block cannot drift apart. The view type is the model type's ordinal, which picks the control
 * block layout or the region row layout. Clicks are passed to the listener lambdas, and the region
 * count decides whether add and remove can be used.
 */
package com.zalvono.dscam.cameraedit

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.ItemCamEditZoneControlBlockBinding
import com.zalvono.dscam.databinding.ItemCamEditZoneListBinding
import com.zalvono.svslib.core.model.Swipeable
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.getInflater

class CamPeopleVehicleDetectionEditRegionAdapter : RecyclerView.Adapter<CamPeopleVehicleDetectionEditRegionViewHolder>() {

    companion object {
        private const val RegionUpperBound = 3
        private const val RegionLowerBound = 1
    }

    /**
     * Begins with only the control block, so dataList starts empty.
     */
    private var displayList: List<CamPeopleVehicleDetectionRegionModel> = listOf(CamPeopleVehicleDetectionAreaControlModel())

    var dataList: List<CamPeopleVehicleDetectionRegionModel>
        get() = displayList.subList(0,displayList.size-1)
        set(value) {
            // Copies the list before adding the control block, so the caller's list is not
            // changed.
            val tempList = ArrayList(value)
            tempList += CamPeopleVehicleDetectionAreaControlModel()
            displayList = tempList
            notifyDataSetChanged()
        }

    /**
     * At 3 regions the add button is disabled; at 1 region every remove button is hidden, so the
     * count stays between 1 and 3 through this list.
     */
    private val isRegionReachUpperBound get() = dataList.size == RegionUpperBound
    private val isRegionReachLowerBound get() = dataList.size == RegionLowerBound

    var onAddRegionClickListener: (() -> Unit)? = null
    var onItemClickListener: ((CamPeopleVehicleDetectionRegionModel) -> Unit)? = null
    var onItemRemoveListener: ((CamPeopleVehicleDetectionRegionModel) -> Unit)? = null
    var onResetClickListener: (() -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CamPeopleVehicleDetectionEditRegionViewHolder {
        return when (viewType) {
            // The HEADER view type gets the control block layout; every other type gets the region
            // row layout.
            Swipeable.ViewType.HEADER.ordinal -> createRegionControlBlockViewHolder(parent)
            else -> createListItemViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: CamPeopleVehicleDetectionEditRegionViewHolder, position: Int) {
        val model = displayList[position]
        holder.model = model
        // isControlBlock reads the model set on the line above, so the holder treats the row as
        // the kind of model just bound.
        when (holder.isControlBlock) {
            true -> ItemCamEditZoneControlBlockBinding.bind(holder.itemView).apply {
                addZoneButton.setOnClickListener { onAddRegionClickListener?.invoke() }
                SVSUiUtils.setViewEnabled(addZoneButton, !isRegionReachUpperBound)
            }
            else -> {
                holder.onBind(position)
                holder.itemView.setOnClickListener { onItemClickListener?.invoke(model) }
                ItemCamEditZoneListBinding.bind(holder.itemView).apply {
                    removeButton.setOnClickListener { onItemRemoveListener?.invoke(model) }
                    removeButton.visibility = if (isRegionReachLowerBound) View.GONE else View.VISIBLE

                }
            }
        }
    }

    override fun getItemCount(): Int = displayList.size

    override fun getItemViewType(position: Int): Int = displayList[position].type.ordinal

    fun selectModel(model: CamPeopleVehicleDetectionRegionModel?) {
        // Clears the flag on each region and then sets it on the given model; null leaves nothing
        // selected, and every row is bound again.
        dataList.onEach { it.isSelect = false }
        model?.isSelect = true
        notifyDataSetChanged()
    }

    private fun createRegionControlBlockViewHolder(parent: ViewGroup): CamPeopleVehicleDetectionEditRegionViewHolder {
        val v = parent.getInflater().inflate(R.layout.item_cam_edit_zone_control_block, parent, false)
        return CamPeopleVehicleDetectionEditRegionViewHolder(v)
    }

    private fun createListItemViewHolder(parent: ViewGroup): CamPeopleVehicleDetectionEditRegionViewHolder {
        val v = parent.getInflater().inflate(R.layout.item_cam_edit_zone_list, parent, false)
        return CamPeopleVehicleDetectionEditRegionViewHolder(v)
    }
}
