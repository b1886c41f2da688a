/*
 * Builds a swipe list of NotificationModel items, one per SNSResponse.Notification, made by a
 * small factory handed to SwipeListModel.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.sns.SNSResponse;

public class NotificationListModel extends SwipeListModel<NotificationModel, SNSResponse.Notification> {
    private static class NotificationListFactory implements SwipeListFactory<NotificationModel, SNSResponse.Notification> {
        @Override
        public NotificationModel construct(SNSResponse.Notification obj) {
            return new NotificationModel(obj);
        }
    }

    /**
     * Passes no notifications and no factory to super.
     */
    public NotificationListModel() { super(); }
    public NotificationListModel(SNSResponse.Notification[] extras) { super(extras, new NotificationListFactory()); }
}
