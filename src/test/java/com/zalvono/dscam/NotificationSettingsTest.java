package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import com.zalvono.dscam.activities.NotificationSettingEventActivity;
import com.zalvono.dscam.activities.NotificationSettingsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** Notification settings: the page shows the NAS's event filters and a change reaches the NAS. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    private NasStandIn nas;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void eventPushChangeReachesNas() throws Exception {
        assertNotNull(LoginTest.login(nas, "admin", "admin123"));
        // As MainActivity's drawer starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationSettingsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        FragmentActivity page = Robolectric.buildActivity(NotificationSettingsActivity.class, intent).setup().get();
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
        for (View row : rows(page)) {
            if (CameraListTest.texts(row).contains("Camera")) {
                row.performClick();
                events = shadowOf(page).getNextStartedActivity();
            }
        }
        assertNotNull(events);
        FragmentActivity eventPage = Robolectric.buildActivity(NotificationSettingEventActivity.class, events).setup().get();
        ShadowLooper.idleMainLooper();
        for (View row : rows(eventPage)) {
            if (CameraListTest.texts(row).contains("Motion detected")) row.performClick();
        }
        for (int i = 0; i < 40 && motionFilter() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(4, motionFilter());
    }

    private int motionFilter() {
        for (JsonElement e : nas.data().getAsJsonObject("notification").getAsJsonArray("filters")) {
            if (e.getAsJsonObject().get("eventType").getAsInt() == 3) return e.getAsJsonObject().get("filter").getAsInt();
        }
        return -1;
    }

    private static List<View> rows(FragmentActivity activity) {
        RecyclerView list = ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

}
