/*
 * Notification list view that only sets its empty-state image and text. The three constructors
 * forward to PlayerListView so the view can be created in code or inflated from a layout.
 */
package com.zalvono.dscam.reclist

import android.content.Context
import android.util.AttributeSet
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerNotificationListAdapter
import com.zalvono.svslib.core.util.str

class PlayerNotificationListView: PlayerListView<FloatingPlayerNotificationListAdapter> {
    override val emptyImgId: Int = R.drawable.icon_notification_empty
    /**
     * Resolved once, when the view is constructed, from the view's context.
     */
    override var emptyText = R.string.str_no_any_notification.str(context)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
