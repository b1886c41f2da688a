package com.zalvono.sylibx.syhttp3.relay;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the relay library's service base. QuickConnect relaying and hole punching need
 * outside relay servers that this build does not reach (see RelayUtil), so no connection or punch
 * is made here: on each connectivity or relay-update intent the relay records held in RelayUtil
 * are compared with those seen the time before, and each changed address is reported through
 * onConnectivityChanged.
 */
public abstract class RelayService extends JobIntentService {

    private static final Map<RelayRecordKey, RelayRecord> sSeenRecords = new HashMap<>();

    public abstract void onConnectivityChanged(RelayRecordKey key, RelayRecord oldRecord, RelayRecord newRecord);

    public abstract void onConnectFail(IOException e, RelayRecordKey key, RelayRecord relayRecord);

    public abstract void onPunchTimeout(String serverID, String serviceID, int port);

    public abstract RelayRecordKey getRelayRecordKey();

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Map<RelayRecordKey, RelayRecord> current = RelayUtil.getAllRelayRecords();
        Map<RelayRecordKey, RelayRecord> previous;
        synchronized (sSeenRecords) {
            previous = new HashMap<>(sSeenRecords);
            sSeenRecords.clear();
            sSeenRecords.putAll(current);
        }
        for (Map.Entry<RelayRecordKey, RelayRecord> entry : current.entrySet()) {
            RelayRecord oldRecord = previous.get(entry.getKey());
            if (oldRecord != null && !oldRecord.equals(entry.getValue())) {
                onConnectivityChanged(entry.getKey(), oldRecord, entry.getValue());
            }
        }
    }
}
