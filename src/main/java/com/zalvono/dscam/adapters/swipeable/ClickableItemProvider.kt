package com.zalvono.dscam.adapters.swipeable

/**
 * Item UI should implement this interface to support common item manipulations
 */
interface ClickableItemProvider {

    /**
     * Functionality when clicked
     * @param item clicked item data
     */
    fun <DataType> onItemClick(item: DataType)
}
