/*
 * Base for swipeable RecyclerView lists whose rows are ListItemDataWrapper values carrying a view
 * type, an item id and data. Callers pass raw data to submitListData, subclasses wrap each element
 * through toWrappedModel, and submitList appends the loadingData footer before DiffUtil compares
 * against the shown list. The row's view type decides which subclass factory builds the holder and
 * which bind hook runs. The loading footer is built here and watches isLoadingFlow, while the
 * swipe callbacks return fixed reactions and result actions from the swipe library.
 */
package com.zalvono.dscam.adapters.swipeable

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction
import com.zalvono.dscam.reclist.ListItemDataWrapper
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.Swipeable
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionDefault
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionMoveToSwipedDirection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class BaseSwipeListAdapter<T>(
    diffCallback: DiffUtil.ItemCallback<ListItemDataWrapper<T>> = BaseDiffItemCallback(),
    private val isLoadingFlow: StateFlow<Boolean> = MutableStateFlow(false)
) : ListAdapter<ListItemDataWrapper<T>, BaseViewHolder>(diffCallback), SwipeableItemAdapter<BaseViewHolder>, TagName {

    init {
        setHasStableIds(true)
    }

    /**
     * A null list is ignored rather than clearing the adapter, and every accepted list gets the
     * footer as its last row, so a list of three items shows four rows.
     */
    override fun submitList(list: MutableList<ListItemDataWrapper<T>>?) {
        list?.let {
            super.submitList(
                it.plus(loadingData)
                    .toMutableList()
            )
        }
    }

    open fun submitListData(list: List<T>) {
        submitList(list.map { it.toWrappedModel }.toMutableList())
    }

    abstract val T.toWrappedModel: ListItemDataWrapper<T>

    /**
     * Stable ids come from the wrapper's itemId, which areItemsTheSame also compares, so both must
     * agree for DiffUtil and the stable ids to match the same rows.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).itemId
    }

    /**
     * The enum ordinal serves as the view type, and Swipeable.ViewType.get turns it back into the
     * enum in onCreateViewHolder and onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType.ordinal
    }

    /**
     * Unchecked cast of the wrapper's data to T, used for header and item rows alike.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun getItemData(position: Int): T {
        return getItem(position).data as T
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (Swipeable.ViewType.get(viewType)) {
            Swipeable.ViewType.HEADER -> createHeaderVH(parent)
            Swipeable.ViewType.LOADING -> createLoadingVH(parent)
            Swipeable.ViewType.NORMAL, Swipeable.ViewType.SERVER_HD, Swipeable.ViewType.GROUP_HD -> createItemVH(parent)
        }
    }

    /**
     * LOADING rows take the else branch and bind nothing here, because the footer holder gets its
     * state from isLoadingFlow when it is created.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (Swipeable.ViewType.get(getItemViewType(position))) {
            Swipeable.ViewType.HEADER -> onBindHeader(holder, position)
            Swipeable.ViewType.NORMAL, Swipeable.ViewType.SERVER_HD, Swipeable.ViewType.GROUP_HD -> onBindItem(holder, position)
            else -> {}
        }
    }

    private fun createLoadingVH(parent: ViewGroup): LoadingFooterVH {
        return LoadingFooterVH.LoadingFooterBuilder(parent.context, isLoadingFlow).build()
    }

    abstract fun createHeaderVH(parent: ViewGroup): BaseViewHolder

    abstract fun createItemVH(parent: ViewGroup): BaseViewHolder

    open fun onBindItem(holder: BaseViewHolder, position: Int) {
        holder.onBind(getItemData(position))

        if (holder is SelectableItemProvider) {
            holder.onBindSelectionUi(getItemData(position))

            // item content click event
            holder.swipeableContainerView?.setOnClickListener {
                // Reads the holder's current position at click time, since rows may have moved
                // since binding, and a holder no longer in the adapter ignores the click. The row
                // is then rebound so the selection UI reflects the click.
                val currentPosition = holder.adapterPosition
                if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                holder.onItemClick(getItemData(currentPosition))
                notifyItemChanged(currentPosition)
            }
        } else if (holder is ClickableItemProvider) {
            // item content click event
            holder.swipeableContainerView?.setOnClickListener {
                holder.onItemClick(getItemData(position))
            }
        }
    }

    open fun onBindHeader(holder: BaseViewHolder, position: Int) {
        holder.onBind(getItemData(position))

        if (holder is ClickableItemProvider) {
            // item content click event
            holder.swipeableContainerView?.setOnClickListener {
                holder.onItemClick(getItemData(position))
            }
        }
    }

    override fun onGetSwipeReactionType(holder: BaseViewHolder, position: Int, x: Int, y: Int): Int {
        // swipe reaction flags of the swipe manager
        return 8194
    }

    override fun onSetSwipeBackground(holder: BaseViewHolder, position: Int, type: Int) {
        return
    }

    override fun onSwipeItemStarted(holder: BaseViewHolder, position: Int) {
        return
    }

    override fun onSwipeItem(holder: BaseViewHolder, position: Int, result: Int): SwipeResultAction? {
        // result codes of the swipe manager: 1 is canceled, 2 and 4 are swiped results
        return when (result) {
            1 -> SynoSwipeResultActionDefault()
            // Any result code other than the listed ones also falls back to the default action.
            2, 4 -> SynoSwipeResultActionMoveToSwipedDirection()
            else -> SynoSwipeResultActionDefault()
        }
    }

    abstract val headerData: ListItemDataWrapper<T>

    abstract val loadingData: ListItemDataWrapper<T>

    companion object {
        open class BaseDiffItemCallback<T> : DiffUtil.ItemCallback<ListItemDataWrapper<T>>() {
            override fun areItemsTheSame(
                oldItem: ListItemDataWrapper<T>,
                newItem: ListItemDataWrapper<T>
            ): Boolean {
                return oldItem.itemId == newItem.itemId
            }

            override fun areContentsTheSame(
                oldItem: ListItemDataWrapper<T>,
                newItem: ListItemDataWrapper<T>
            ): Boolean {
                // Contents count as equal when the data hash codes match, with null data treated
                // as hash 0, so a row whose data hash changes between lists gets rebound.
                return (oldItem.data?.hashCode() ?: 0) == (newItem.data?.hashCode() ?: 0)
            }
        }
    }
}
