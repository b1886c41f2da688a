/*
 * Feeds a RecyclerView list of privacy mask zones that always ends with one add-zone button row.
 * Callers read and write zones through dataList, which strips or appends that trailing button
 * model, while binding works from displayList. Clicks go out through the three listener
 * properties, and tapping a zone first makes it the only selected zone. The button row is disabled
 * once the zone count reaches CamEditPrivacyMaskViewModel.MaxZoneCount.
 */
package com.zalvono.dscam.cameraedit

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dscam.databinding.ItemCamEditZoneControlBlockBinding
import com.zalvono.dscam.databinding.ItemCamEditZoneListBinding
import com.zalvono.svslib.core.model.Swipeable
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.inflater

class CamEditPrivacyMaskAdapter: RecyclerView.Adapter<CamEditPrivacyMaskHolder>() {

    /**
     * Items of [displayList] without the add zone button kept at the end of [displayList].
     */
    var dataList: ArrayList<CamPrivacyMaskModel>
        get() = ArrayList(displayList).also {
            // Remove the last item.
            it.removeAt(it.lastIndex)
        }
        set(value) {
            // The incoming list is copied, so later changes to the caller's list do not reach the
            // adapter; three zones, for example, give four rows, the fourth being the button.
            displayList = ArrayList(value).also {
                // Add it to last.
                it.add(CamPrivacyMaskAddZoneModel())
            }
            notifyDataSetChanged()
        }

    /**
     * Starts with only the button model, so an adapter that never had zones set still shows one
     * row.
     */
    private var displayList = arrayListOf<CamPrivacyMaskModel>(
        CamPrivacyMaskAddZoneModel()
    )

    var onAddZoneClickListener: (() -> Unit)? = null

    var onItemClickListener: ((CamPrivacyMaskModel) -> Unit)? = null

    var onItemRemoveListener: ((CamPrivacyMaskModel) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CamEditPrivacyMaskHolder {
        // viewType comes from getItemViewType, the model's type ordinal; only HEADER gets the
        // button layout, and every other type gets the zone row layout.
        return if (viewType == Swipeable.ViewType.HEADER.ordinal) {
            // This view is the add zone button.
            createAddZoneHolder(parent)
        } else {
            createListItemHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: CamEditPrivacyMaskHolder, position: Int) {
        val item = displayList[position]
        holder.model = item

        if (holder.isAddZoneButton()) {
            val binding = ItemCamEditZoneControlBlockBinding.bind(holder.itemView)
            // dataList builds a fresh copy on each call; the button is disabled only when the zone
            // count equals MaxZoneCount.
            val disable = dataList.size == CamEditPrivacyMaskViewModel.MaxZoneCount
            SVSUiUtils.setViewEnabled(binding.root, !disable)
            binding.root.setOnClickListener {
                onAddZoneClickListener?.invoke()
            }
        } else {
            // Zone rows get the zone count rather than getItemCount, so the trailing button row is
            // left out of that count.
            holder.onBind(position, dataList.size)
            holder.itemView.setOnClickListener {
                // Selection is applied before the listener runs, so the listener already sees item
                // marked as selected.
                selectModel(item)
                onItemClickListener?.invoke(item)
            }

            ItemCamEditZoneListBinding.bind(holder.itemView).removeButton.setOnClickListener {
                onItemRemoveListener?.invoke(item)
            }
        }
    }

    override fun getItemCount(): Int = displayList.size

    override fun getItemViewType(position: Int): Int = displayList[position].type.ordinal

    /**
     * The copy from dataList holds the same model objects as displayList, so clearing their flags
     * changes the shown rows; a model outside the list is still flagged, and the full refresh
     * redraws every row.
     */
    fun selectModel(model: CamPrivacyMaskModel) {
        dataList.forEach {
            it.isSelect = false
        }
        model.isSelect = true
        notifyDataSetChanged()
    }

    private fun createAddZoneHolder(parent: ViewGroup): CamEditPrivacyMaskHolder {
        val binding = ItemCamEditZoneControlBlockBinding.inflate(parent.inflater, parent, false)
        return CamEditPrivacyMaskHolder(binding.root)
    }

    private fun createListItemHolder(parent: ViewGroup): CamEditPrivacyMaskHolder {
        val binding = ItemCamEditZoneListBinding.inflate(parent.inflater, parent, false)
        return CamEditPrivacyMaskHolder(binding.root)
    }
}
