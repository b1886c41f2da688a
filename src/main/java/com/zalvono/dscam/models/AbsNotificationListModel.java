/*
 * Declares a swipe list model whose items are NotificationModel objects built from DataType
 * records.
 */
package com.zalvono.dscam.models;

public abstract class AbsNotificationListModel<DataType> extends SwipeListModel<NotificationModel, DataType> {
    public AbsNotificationListModel() {
    }

    public AbsNotificationListModel(DataType[] data, SwipeListFactory<NotificationModel, DataType> itemFactory) {
        super(data, itemFactory);
    }
}
