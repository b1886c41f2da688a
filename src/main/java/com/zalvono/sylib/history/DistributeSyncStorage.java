/*
 * A singleton that applies history broadcasts from other apps to the shared ShareHistoryManager
 * and, when asked, sends the whole history back as JSON. Adds and deletes with a null record are
 * ignored, and the manager is looked up anew on each call.
 */
package com.zalvono.sylib.history;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;

/**
 * Keeps the history that other apps broadcast (HistoryEventReceiver) in this app's
 * ShareHistoryManager, and answers a request for all of it with a SEND_ALL broadcast to the asking
 * package.
 */
public class DistributeSyncStorage implements HistoryEventReceiver.HistoryEventListener {
    private static DistributeSyncStorage sInstance;
    private final Context mContext;

    private DistributeSyncStorage(Context context) {
        mContext = context;
    }

    public static synchronized DistributeSyncStorage getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context, so the singleton holds no shorter-lived context
            // passed in by the first caller.
            sInstance = new DistributeSyncStorage(context.getApplicationContext());
        }
        return sInstance;
    }

    private ShareHistoryManager getManager() {
        return ShareHistoryManager.getInstance(mContext);
    }

    @Override
    public void onReceiveAddOrUpdate(String synoApp, HistoryRecord record, boolean isAutoLogin) {
        if (record != null) {
            getManager().addHistory(record);
        }
    }

    @Override
    public void onReceiveDeleteOne(HistoryRecord record) {
        if (record != null) {
            getManager().deleteHistory(record);
        }
    }

    @Override
    public void onReceiveDeleteAll() {
        getManager().deleteAllHistory();
    }

    @Override
    public void onReceiveRequestAll(String sourcePackage) {
        if (sourcePackage == null) {
            return;
        }
        // setPackage sends the reply only to the asking package, and the permission limits it to
        // receivers that hold it.
        Intent intent = new Intent(HistoryEventReceiver.ACTION_SEND_ALL);
        intent.setPackage(sourcePackage);
        // The records are wrapped in ShareHistoryVo and turned into one JSON string with Gson.
        intent.putExtra(HistoryEventReceiver.KEY_HISTORY_ALL_RECORD,
                new Gson().toJson(new ShareHistoryVo(getManager().getAllHistory())));
        mContext.sendBroadcast(intent, HistoryEventReceiver.PERMISSION);
    }

    @Override
    public void onReceiveSendAll(ShareHistoryVo shareHistoryVo) {
        if (shareHistoryVo == null) {
            return;
        }
        // The list is newest first and each add goes first, so the oldest is added first.
        java.util.List<HistoryRecord> records = shareHistoryVo.getRecords();
        // For records [C, B, A] this adds A, then B, then C, which leaves C first as it was.
        for (int i = records.size() - 1; i >= 0; i--) {
            getManager().addHistory(records.get(i));
        }
    }
}
