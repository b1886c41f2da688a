/*
 * Pairs a HistoryRecord with display state: a badge number, a current-use flag and an avatar
 * colour. Equality and hash delegate to the record alone, so two wrappers differing only in badge,
 * flag or colour are equal.
 */
package com.zalvono.sylibx.switchaccount.core.history.model

import org.apache.commons.lang3.builder.EqualsBuilder

class HistoryRecordWrapper(
    val mHistoryRecord: HistoryRecord,
    val mBadgeNumber: Int,
    val mIsCurrentUsed: Boolean,
    val mAvatarColor: Int
) : Cloneable {

    override fun equals(other: Any?) = when {
        other === this -> true
        other !is HistoryRecordWrapper -> false
        else -> EqualsBuilder().append(mHistoryRecord, other.mHistoryRecord).isEquals
    }

    override fun hashCode() = mHistoryRecord.hashCode()

    /**
     * The copy shares the same HistoryRecord instance.
     */
    public override fun clone() = HistoryRecordWrapper(
        mHistoryRecord,
        mBadgeNumber,
        mIsCurrentUsed,
        mAvatarColor
    )
}
