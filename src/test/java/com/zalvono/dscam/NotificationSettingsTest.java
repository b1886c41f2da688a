/*
 * Runs the notification settings pages under Robolectric against a NasStandIn started fresh for
 * each test, and checks that what the user changes ends up in the NAS's JSON data. Each test logs
 * in with LoginTest.login, builds the settings activity and lets the main looper run until the NAS
 * answers. It then finds preference rows by visible text or by key and clicks or taps them. The
 * assertions read back the NAS's "notification" object and, in the push test, a RelayStandIn. The
 * helpers row, rows, switchOn and tap all work on the PreferenceFragmentCompat placed in
 * R.id.container.
 */
package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.activities.NotificationMuteScheduleActivity;
import com.zalvono.dscam.activities.NotificationSettingEventActivity;
import com.zalvono.dscam.activities.NotificationSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;
import stub.relay.RelayStandIn;

/** Notification settings: the page shows the NAS's event filters and a change reaches the NAS. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    /**
     * Set in startNas and stopped in stopNas, so each test gets its own NAS with its initial data.
     */
    private NasStandIn nas;

    @Before
    public void startNas() {
        // Sends Robolectric's log output to standard output, so the app's logging shows in the
        // test run.
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        nas.stop();
        // Clears the global Koin context, which would otherwise outlive this test and still be
        // there for the next test's login.
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void eventPushChangeReachesNas() throws Exception {
        // The returned Intent is only checked for null here; logging in first means the page's
        // requests reach the NAS with a session.
        assertNotNull(LoginTest.login(nas, "admin", "admin123"));
        // As MainActivity's drawer starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationSettingsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        FragmentActivity page = Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup().get();
        // Up to 40 rounds of idling the main looper with a 50 ms sleep, about two seconds in all.
        // This lets background NAS replies post to the main thread before the texts are read.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(page.getWindow().getDecorView(), texts);
        System.out.println("Visible texts: " + texts);
        // The NAS's filters: two of the three camera events are on.
        assertTrue(texts.contains("Camera"));
        assertTrue(texts.contains("2 of 3 enabled"));

        // The camera group opens its event list; turning "Motion detected" on is sent to the NAS.
        Intent events = null;
        // rows only covers row views currently attached to the RecyclerView.
        // getNextStartedActivity consumes the intent the click started, and a later matching row
        // would overwrite it.
        for (View row : rows(page)) {
            if (CameraListTest.texts(row).contains("Camera")) {
                row.performClick();
                events = shadowOf(page).getNextStartedActivity();
            }
        }
        assertNotNull(events);
        // Built from the captured intent, so whatever extras the settings page put into it reach
        // the event page.
        FragmentActivity eventPage = Robolectric.buildActivity(NotificationSettingEventActivity.class, events).setup().get();
        ShadowLooper.idleMainLooper();
        for (View row : rows(eventPage)) {
            if (CameraListTest.texts(row).contains("Motion detected")) row.performClick();
        }
        // The loop stops at the first nonzero value. A missing event type 3 gives -1, which also
        // ends it early, and the assertion below then fails with -1 instead of timing out.
        for (int i = 0; i < 40 && motionFilter() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The filter stored for event type 3 must read exactly 4 once the tap has reached the NAS.
        assertEquals(4, motionFilter());
    }

    /** With the push service available, a tap on the push row turns push on (mute rows show and open) and a second turns it off. */
    @Test
    @Config(shadows = {PushNotificationsTest.PlayServicesPresent.class, PushNotificationsTest.FcmToken.class})
    public void pushRowTapTurnsPushOnAndOff() throws Exception {
        // Stopped in the finally block below, so a failed assertion does not leave the relay
        // running into the next test.
        RelayStandIn relay = RelayStandIn.start();
        // Granted up front, so a notification permission check in the app passes without a system
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup().get();
        ShellTest.settle();
        FragmentActivity page = Robolectric.buildActivity(NotificationSettingsActivity.class,
                new Intent(main, NotificationSettingsActivity.class)).setup().get();
        ShellTest.settle();
        // Fetched once and read again in the loops below; the waits rely on this object showing
        // the NAS's later changes.
        JsonObject notification = nas.data().getAsJsonObject("notification");
        try {
            // Goes through touch dispatch rather than performClick, so a row that is not clickable
            // really ignores the tap.
            tap(row(page, "push_notification"));
            // Waits up to 40 settles for the switch to show on; the assertion then fails if it
            // never does.
            for (int i = 0; i < 40 && !switchOn(page); i++) ShellTest.settle();
            assertTrue(switchOn(page));
            assertEquals(1, notification.getAsJsonObject("targets").size());
            assertEquals(1, relay.post(notification.get("registerToken").getAsString(), 1, 1700000000L, "paired", Map.of(), Map.of()));
            tap(row(page, "mute_schedule"));
            // The mute rows exist only while push is on; tapping the schedule row must start
            // NotificationMuteScheduleActivity.
            assertEquals(NotificationMuteScheduleActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            tap(row(page, "mute_duration"));
            Dialog snooze = ShadowDialog.getLatestDialog();
            assertTrue(snooze.isShowing());
            snooze.dismiss();

            tap(row(page, "push_notification"));
            // Keeps settling until both the switch is off and the NAS holds no targets, at most 40
            // rounds.
            for (int i = 0; i < 40 && (switchOn(page) || notification.getAsJsonObject("targets").size() > 0); i++) ShellTest.settle();
            assertFalse(switchOn(page));
            assertEquals(0, notification.getAsJsonObject("targets").size());
            assertEquals(0, relay.post(notification.get("registerToken").getAsString(), 2, 1700000000L, "unpaired", Map.of(), Map.of()));
            // row returns null when the key has no adapter position, so this proves the mute rows
            // are gone once push is off.
            assertNull(row(page, "mute_schedule"));
        } finally {
            relay.stop();
        }
    }

    /** A finger's tap on the view: a row that is not clickable ignores it. */
    private static void tap(View view) throws InterruptedException {
        // Down and up land on the same point, (1, 1) in the view's own coordinates, 50 ms apart.
        // That is a short press, not a long one.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ShellTest.settle();
    }

    private static boolean switchOn(FragmentActivity page) {
        // android.R.id.switch_widget is the id that androidx switch preferences give their switch
        // view. The cast needs the push row to be laid out, since row returns null otherwise.
        return ((Checkable) row(page, "push_notification").findViewById(android.R.id.switch_widget)).isChecked();
    }

    /** The row view of the page's preference, or null when it is not shown. */
    private static View row(FragmentActivity activity, String key) {
        // Assumes the page keeps its preference fragment in R.id.container; both row and rows
        // depend on this.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = fragment.getListView();
        // The preference adapter maps a key to its adapter position and gives a negative value
        // when no shown preference has that key.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // findViewHolderForAdapterPosition gives null for a position whose row is not laid out,
        // which also ends as a null result.
        RecyclerView.ViewHolder holder = position < 0 ? null : list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private int motionFilter() {
        // Scans the "filters" array for event type 3 and returns the first match's "filter"; -1
        // when none matches.
        for (JsonElement e : nas.data().getAsJsonObject("notification").getAsJsonArray("filters")) {
            if (e.getAsJsonObject().get("eventType").getAsInt() == 3) return e.getAsJsonObject().get("filter").getAsInt();
        }
        return -1;
    }

    private static List<View> rows(FragmentActivity activity) {
        RecyclerView list = ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        List<View> rows = new ArrayList<>();
        // Only children attached at this moment are listed; rows scrolled out of the list are left
        // out.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

}
