/*
 * Receives callbacks from the Tencent Xinge push SDK. A successful registration hands the device
 * token to TaskIntentService for storage. A pass-through message with non-empty custom content
 * refreshes the notification list and passes that content to the push notification manager.
 * Unregister and tag results are only logged, and notification clicks and displays are ignored.
 */
package com.zalvono.dscam.services;

import android.content.Context;
import android.util.Log;

import com.zalvono.dscam.models.NotificationDataManager;
import com.zalvono.dscam.models.runtime.StatusManager;
import com.zalvono.dscam.utils.SynoUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class XingeMessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";

    // 注册回调
    @Override
    public void onRegisterResult(Context context, int errorCode,XGPushRegisterResult message) {
        String text = "";
        // A null context or result drops the callback without logging, since both the token and
        // the service start need them.
        if (context == null || message == null) {
            return;
        }
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "注册成功";
            // The token goes through TaskIntentService rather than being stored here, so the write
            // happens in that service's onHandleIntent.
            SynoUtils.startService(TaskIntentService.generateXingeRegisterIntent(context, message.getToken()));
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }

        Log.d(LogTag, text);
    }

    // 注销回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        String text = "";
        if (context == null) {
            return;
        }
        // Unregister, tag-set and tag-delete results are only logged, each with its error code on
        // failure.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
    }

    // 设置tag回调
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        String text = "";
        if (context == null) {
            return;
        }
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    // 删除tag回调
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        String text = "";
        if (context == null) {
            return;
        }
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    // 通知被点击回调
    @Override
    public void onNotifactionClickedResult(Context context,XGPushClickedResult message) {
    }

    // 通知展示回调
    @Override
    public void onNotifactionShowedResult(Context context,XGPushShowedResult message) {

    }

    // 透传消息回调
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();

        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // A message with empty or absent custom content is only logged.
        if (customContent != null && customContent.length() != 0) {
            // The list refresh takes no argument; only handleMessage receives the custom content.
            NotificationDataManager.Companion.getInstance().refreshList();

            StatusManager.getPushNotificationManagerInstance().handleMessage(customContent);
        }
        Log.d(LogTag, text);
    }
}
