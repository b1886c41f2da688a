/*
 * Default selection logic for list holders that expose their items and a mutable set of selected
 * items. Implementers supply isAllSelectedFlow, which these defaults never update. Each change
 * goes through StateFlow.update, which retries on contention so no concurrent edit is lost.
 */
package com.zalvono.dscam.viewmodels

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

interface ListSelectionHelper<DataType> {
    val selectedItemFlow: MutableStateFlow<Set<DataType>>
    val listItemsFlow: StateFlow<List<DataType>>
    val isAllSelectedFlow: StateFlow<Boolean>
    fun isSelected(item: DataType): Boolean {
        if (selectedItemFlow.value.contains(item)) {
            return true
        }
        return false
    }

    // Add to the selection if not selected before, otherwise remove from the selection.
    fun toggleSelectItem(item: DataType) {
        selectedItemFlow.update { prev ->
            if (prev.contains(item)) {
                prev - setOf(item)
            } else {
                prev + setOf(item)
            }
        }
    }

    fun setAllSelection(selected: Boolean) {
        selectedItemFlow.update { prev ->
            if (selected) {
                // Adds or removes only the items currently listed, so selections of items no
                // longer in the list are left as they are.
                prev + listItemsFlow.value.toSet()
            } else {
                prev - listItemsFlow.value.toSet()
            }
        }
    }
}
