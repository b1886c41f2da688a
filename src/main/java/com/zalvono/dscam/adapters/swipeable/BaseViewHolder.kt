package com.zalvono.dscam.adapters.swipeable

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder
import com.zalvono.dscam.databinding.ItemSwipeListBinding

/**
 * A swipeable row: the item_swipe_list container, whose swipeable part holds the content that
 * [inflateContent] adds. Rows are made by a [Builder].
 */
abstract class BaseViewHolder(protected val containerBinding: ItemSwipeListBinding) :
    AbstractSwipeableItemViewHolder(containerBinding.root) {

    override fun getSwipeableContainerView(): View = containerBinding.swipeableContainer

    /** Adds the row's content views to [parent], the swipeable container. */
    abstract fun inflateContent(parent: ViewGroup)

    /** Shows [item] in the row. */
    open fun <DataType> onBind(item: DataType) {}

    abstract class Builder<VH : BaseViewHolder>(private val context: Context) {
        abstract fun createInstance(containerBinding: ItemSwipeListBinding): VH

        fun build(): VH {
            val containerBinding = ItemSwipeListBinding.inflate(LayoutInflater.from(context))
            return createInstance(containerBinding).also {
                it.inflateContent(containerBinding.swipeableContainer)
            }
        }
    }
}
