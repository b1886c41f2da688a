/*
 * Defines the swipe actions for notification rows, each pairing a label string resource with a
 * background color resource.
 */
package com.zalvono.dscam.adapters.swipeable

import com.zalvono.dscam.R
import com.zalvono.dscam.utils.SynoUtils

/**
 * Option in Notification List Adapter
 */
enum class NotificationOption(private val textId: Int, private val backGroundColorId: Int)
    : SwipeListAdapter.SwipeOption {
    DELETE(R.string.str_delete, R.color.swipe_list_option_red),
    READ(R.string.action_unread, R.color.notification_unread) {
        override fun getText(isDefault: Boolean): String {
            // When isDefault is true, READ shows its constructor label, the unread action;
            // otherwise it shows the read action. DELETE has no override here.
            return SynoUtils.getString(if (isDefault) getTextId() else R.string.action_read)
        }
    };

    override fun getKey(): NotificationOption {
        return this
    }

    override fun getBackGroundColorId(): Int {
        return backGroundColorId
    }

    override fun getTextId(): Int {
        return textId
    }
}
