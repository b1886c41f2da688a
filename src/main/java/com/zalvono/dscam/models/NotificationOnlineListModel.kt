/*
 * Notification list for server notifications; the array constructor passes a private factory that
 * wraps each entry as a NotificationModel.
 */
package com.zalvono.dscam.models

import com.zalvono.dscam.sns.SNSResponse

class NotificationOnlineListModel : AbsNotificationListModel<SNSResponse.Notification> {
    constructor() : super()
    constructor(data: Array<SNSResponse.Notification>) : super(data, NotificationListFactory())

    private class NotificationListFactory : SwipeListFactory<NotificationModel, SNSResponse.Notification> {
        override fun construct(data: SNSResponse.Notification) = NotificationModel(data)
    }
}
