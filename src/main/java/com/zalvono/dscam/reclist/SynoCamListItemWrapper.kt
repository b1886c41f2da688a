package com.zalvono.dscam.reclist

import com.zalvono.dscam.models.SynoCamCandidate

/**
 * A camera candidate row. Its id comes from the candidate's own id, so a row keeps its place and
 * swipe state while what is known of the camera changes.
 */
class SynoCamListItemWrapper(data: SynoCamCandidate) : ListItemDataWrapper<SynoCamCandidate>(data) {
    override val itemId: Long
        get() = (viewType.ordinal.toLong() shl 32) or ((data?.id ?: 0).toLong() and 0xffffffffL)
}
