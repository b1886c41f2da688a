package com.zalvono.svs.synoplayer.overlay

/**
 * What a tap does on a node-editable group: Add inserts a node on an edge, Remove deletes a node.
 */
enum class GroupEditMode {
    Add,
    Remove,
}
