/*
 * Takes history broadcasts and passes each one to the listener returned by
 * DistributeSyncStorage.getInstance. onReceive matches the intent action against the five ACTION
 * constants. The KEY extras carry the app name, the auto-login flag, the source package and JSON
 * records, which Gson decodes into HistoryRecord or ShareHistoryVo. Add, delete-one and delete-all
 * run on the calling thread. Request-all and send-all move to a new thread and keep the broadcast
 * open through goAsync until finish is called. An action matching no constant is ignored.
 */
package com.zalvono.sylib.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;

public class HistoryEventReceiver extends BroadcastReceiver {

    /**
     * One callback per action, each receiving the extras already read and decoded.
     */
    public interface HistoryEventListener {
        void onReceiveAddOrUpdate(String synoApp, HistoryRecord record, boolean isAutoLogin);

        void onReceiveDeleteOne(HistoryRecord record);

        void onReceiveDeleteAll();

        void onReceiveRequestAll(String sourcePackage);

        void onReceiveSendAll(ShareHistoryVo shareHistoryVo);
    }

    public static final String KEY_SYNO_APP = "com.zalvono.history.SYNO_APP";
    public static final String KEY_HISTORY_RECORD = "com.zalvono.history.HISTORY_RECORD";
    public static final String KEY_IS_AUTO_LOGIN = "com.zalvono.history.AUTO_LOGIN";
    public static final String KEY_HISTORY_ALL_RECORD = "com.zalvono.history.ALL_REOCRD";
    public static final String KEY_SOURCE_PACKAGE = "com.zalvono.history.source_package";

    public static final String ACTION_ADD_OR_UPDATE = "com.zalvono.history.ADD_OR_UPDATE";
    public static final String ACTION_DELETE_ONE = "com.zalvono.history.DELETE_ONE";
    public static final String ACTION_DELETE_ALL = "com.zalvono.history.DELETE_ALL";
    public static final String ACTION_REQUEST_ALL = "com.zalvono.history.REQUEST_ALL";
    public static final String ACTION_SEND_ALL = "com.zalvono.history.SEND_ALL";
    public static final String PERMISSION = "com.zalvono.PERMISSION_HISTORY_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is fetched from the context on every broadcast instead of being kept in a
        // field.
        final HistoryEventListener listener = DistributeSyncStorage.getInstance(context);

        final String action = intent.getAction();

        if (ACTION_ADD_OR_UPDATE.equals(action)) {
            Log.d("HistoryEventReceiver", "ACTION_ADD_OR_UPDATE");
            try {
                // String.valueOf turns a missing extra into the text "null", so the listener never
                // gets a null app name.
                String synoApp = String.valueOf(intent.getStringExtra(KEY_SYNO_APP));
                boolean isAutoLogin = intent.getBooleanExtra(KEY_IS_AUTO_LOGIN, false);
                String recordJson = intent.getStringExtra(KEY_HISTORY_RECORD);
                // When the record extra is absent, Gson returns null and that null goes to the
                // listener unchanged. Malformed JSON throws, and the catch below only prints it.
                HistoryRecord record = new Gson().fromJson(recordJson, HistoryRecord.class);
                listener.onReceiveAddOrUpdate(synoApp, record, isAutoLogin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ACTION_DELETE_ONE.equals(action)) {
            Log.d("HistoryEventReceiver", "ACTION_DELETE_ONE");
            try {
                String recordJson = intent.getStringExtra(KEY_HISTORY_RECORD);
                HistoryRecord record = new Gson().fromJson(recordJson, HistoryRecord.class);
                listener.onReceiveDeleteOne(record);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ACTION_DELETE_ALL.equals(action)) {
            Log.d("HistoryEventReceiver", "ACTION_DELETE_ALL");
            // This action reads no extras, so it runs without a try block.
            listener.onReceiveDeleteAll();
        } else if (ACTION_REQUEST_ALL.equals(action)) {
            Log.d("HistoryEventReceiver", "ACTION_REQUEST_ALL");
            // async processing, broadcast need to call finish()
            final PendingResult result = goAsync();
            // The finally block calls finish on the PendingResult even if the listener throws.
            // Without it, the broadcast would stay pending after the work ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // There is no catch here, so an exception from the listener still leaves
                        // the thread, but only after finish has run.
                        String sourcePackage = intent.getStringExtra(KEY_SOURCE_PACKAGE);
                        listener.onReceiveRequestAll(sourcePackage);
                    } finally {
                        result.finish();
                    }
                }
            }).start();
        } else if (ACTION_SEND_ALL.equals(action)) {
            Log.d("HistoryEventReceiver", "ACTION_SEND_ALL");
            // async processing, broadcast need to call finish()
            final PendingResult result = goAsync();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String recordJson = intent.getStringExtra(KEY_HISTORY_ALL_RECORD);
                        // Uses the same handling as the single-record case: a missing extra yields
                        // a null ShareHistoryVo, and bad JSON is printed by the catch.
                        ShareHistoryVo shareHistoryVo = new Gson().fromJson(recordJson, ShareHistoryVo.class);
                        listener.onReceiveSendAll(shareHistoryVo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        result.finish();
                    }
                }
            }).start();
        }
    }
}
