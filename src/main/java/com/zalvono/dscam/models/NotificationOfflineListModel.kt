/*
 * Notification list for stored profiles; the second constructor takes ready-made NotificationModel
 * items and copies them in through addAll without converting them.
 */
package com.zalvono.dscam.models

import com.zalvono.dscam.notificationstorage.NotificationProfile

class NotificationOfflineListModel : AbsNotificationListModel<NotificationProfile> {
    constructor() : super()
    constructor(data: List<NotificationModel>): super() { addAll(data) }
    private class NotificationListFactory : SwipeListFactory<NotificationModel, NotificationProfile> {
        override fun construct(data: NotificationProfile) = NotificationModel(data)
    }
}
