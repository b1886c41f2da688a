/*
 * Makes a click on an item toggle its selection; implementers supply the toggle and the binding of
 * selection UI.
 */
package com.zalvono.dscam.adapters.swipeable

interface SelectableItemProvider : ClickableItemProvider {
    fun <DataType> onBindSelectionUi(item: DataType)

    fun <DataType> toggleSelect(item: DataType)

    override fun <DataType> onItemClick(item: DataType) {
        toggleSelect(item)
    }
}
