/*
 * Shows Wi-Fi camera candidates in a selectable list whose first row is always a select-all
 * header. Each SynoCamCandidate is wrapped in a SynoCamListItemWrapper, and headerData is put in
 * front of every submitted list. The header and item view holders share one ListSelectionHelper
 * with the diff callback. Because of that, a row whose selection state has changed counts as
 * changed content and is rebound.
 */
package com.zalvono.dscam.camera.add.wireless

import android.content.Context
import android.view.ViewGroup
import com.zalvono.dscam.adapters.swipeable.BaseSwipeListAdapter
import com.zalvono.dscam.adapters.swipeable.BaseSwipeListAdapter.Companion.BaseDiffItemCallback
import com.zalvono.dscam.adapters.swipeable.BaseViewHolder
import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.dscam.models.SynoCamCandidate
import com.zalvono.dscam.reclist.ListItemDataWrapper
import com.zalvono.dscam.reclist.SynoCamListItemWrapper
import com.zalvono.dscam.viewmodels.ListSelectionHelper
import com.zalvono.svslib.core.model.Swipeable
import kotlinx.coroutines.flow.StateFlow

class WifiCamSearchAdapter(
    private val listSelectionHelper: ListSelectionHelper<SynoCamCandidate>,
    isLoadingFlow: StateFlow<Boolean>,
) : BaseSwipeListAdapter<SynoCamCandidate>(
    WifiCamDiffCallback(listSelectionHelper),
    isLoadingFlow,
) {
    companion object {
        class WifiCamDiffCallback(
            private val listSelectionHelper: ListSelectionHelper<SynoCamCandidate>,
        ) :
            BaseDiffItemCallback<SynoCamCandidate>() {

            private fun isSelected(candidate: SynoCamCandidate?): Boolean {
                return candidate != null && listSelectionHelper.isSelected(candidate)
            }

            /**
             * Two rows match only when three things hold: the old item is not a SynoCamBleInfo,
             * the selection state is the same on both sides, and the base comparison agrees. For
             * example, a candidate that was selected after the last list was submitted counts as
             * changed, even if its data is the same.
             */
            override fun areContentsTheSame(
                oldItem: ListItemDataWrapper<SynoCamCandidate>,
                newItem: ListItemDataWrapper<SynoCamCandidate>,
            ): Boolean =
                // note that BleInfo always return false
                oldItem.data !is SynoCamBleInfo && isSelected(oldItem.data) == isSelected(newItem.data) && super.areContentsTheSame(
                    oldItem,
                    newItem,
                )
        }
    }

    override val SynoCamCandidate.toWrappedModel: ListItemDataWrapper<SynoCamCandidate>
        get() = SynoCamListItemWrapper(this)

    /**
     * A null list is ignored and the current rows stay. Otherwise headerData is placed first, so a
     * list of 3 candidates is submitted as 4 rows.
     */
    override fun submitList(list: MutableList<ListItemDataWrapper<SynoCamCandidate>>?) {
        list?.let {
            super.submitList((listOf(headerData) + it).toMutableList())
        }
    }

    override fun createHeaderVH(parent: ViewGroup): BaseViewHolder {
        // Select-all changes every row's selection without submitting a new list, so the header
        // callback redraws all rows instead of relying on a diff.
        return SynoCamSelectAllHeaderVH.SelectAllHeaderBuilder(parent.context, listSelectionHelper) {
            notifyDataSetChanged()
        }.build()
    }

    override fun createItemVH(parent: ViewGroup): SynoCamSearchItemVH {
        return SynoCamSearchItemVH.SearchItemBuilder(parent.context, listSelectionHelper).build()
    }

    override fun onGetSwipeReactionType(
        holder: BaseViewHolder,
        position: Int,
        direction: Int,
        flags: Int,
    ): Int {
        // Gives the same swipe reaction type, 0, for every holder, position and direction.
        return 0
    }

    /**
     * These placeholder rows both wrap an empty SynoCamInfo, so only their view type tells the
     * header apart from the loading row.
     */
    override val headerData: ListItemDataWrapper<SynoCamCandidate> =
        SynoCamListItemWrapper(SynoCamInfo()).apply {
            viewType = Swipeable.ViewType.HEADER
        }

    override val loadingData: ListItemDataWrapper<SynoCamCandidate> =
        SynoCamListItemWrapper(SynoCamInfo()).apply {
            viewType = Swipeable.ViewType.LOADING
        }
}
