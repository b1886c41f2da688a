/*
 * Checks, under Robolectric, that a login record another app broadcasts as an add-or-update event
 * becomes this app's recommended history entry, and that a delete-one broadcast of the same record
 * empties the history again. Each test starts through LoginTest.online() and stops Koin
 * afterwards.
 */
package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.zalvono.sylib.history.HistoryEventReceiver;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Login history that other apps broadcast is kept in this app's history, and deleted as they say. */
@RunWith(RobolectricTestRunner.class)
public class HistorySyncTest {
    @Before
    public void freshProcess() {
        // No history that an earlier test's logins left in the shared history's instance.
        LoginTest.online();
    }

    @After
    public void stopKoin() {
        // Koin holds one global context at a time, so it is stopped here for the next test to
        // start its own.
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void broadcastHistoryIsKeptAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        HistoryRecord record = new HistoryRecord("nas.lan:5001", "alice", null, true, null, null);
        // setPackage makes the broadcast explicit, so it reaches only this app's own receivers.
        Intent add = new Intent(HistoryEventReceiver.ACTION_ADD_OR_UPDATE)
                .setPackage(context.getPackageName())
                .putExtra(HistoryEventReceiver.KEY_HISTORY_RECORD, new Gson().toJson(record));
        context.sendBroadcast(add);
        // Delivery is queued on the main looper; without idling it, the manager would be read
        // before the receiver runs.
        ShadowLooper.idleMainLooper();
        ShareHistoryManager manager = ShareHistoryManager.getInstance(context);
        // assertEquals compares by the record's equals, since the receiver gets only the JSON
        // text, not this instance.
        assertEquals(record, manager.getRecommendHistory());

        context.sendBroadcast(new Intent(HistoryEventReceiver.ACTION_DELETE_ONE)
                .setPackage(context.getPackageName())
                .putExtra(HistoryEventReceiver.KEY_HISTORY_RECORD, new Gson().toJson(record)));
        ShadowLooper.idleMainLooper();
        // Only one record was added, so removing it must leave no history at all.
        assertTrue(manager.getAllHistory().isEmpty());
    }
}
