package com.zalvono.dscam;

import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.utils.SynoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stub.nas.NasStandIn;

/** Recordings and snapshots: their pages list what the NAS holds. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    private NasStandIn nas;
    private ActivityController<MainActivity> main;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        // The drawer's pages are kept once made: closing the activity lets a later test add them again.
        if (main != null) main.pause().stop().destroy();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    /** Logs in, opens the drawer page with this id and returns the texts it shows. */
    private List<String> openPage(int id) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        MainActivity activity = main.get();
        ShellTest.settle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        MenuItem item = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
        drawer.openDrawer(GravityCompat.START, false);
        ShellTest.settle();
        activity.onNavigationItemSelected(item);
        drawer.closeDrawer(GravityCompat.START, false);
        ShellTest.settle();
        ShellTest.settle();
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(activity.findViewById(R.id.container), texts);
        System.out.println("Visible texts: " + texts);
        return texts;
    }

    /** The NAS's recordings show under their day with their camera's name and length (recording 102: Front Door, 600 s). */
    @Test
    public void recordingsPageListsRecordings() throws Exception {
        List<String> texts = openPage(R.id.nav_recording_list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Front Door", "Yard PTZ", "10:00")));
        assertTrue(texts.toString(), texts.contains(SynoUtils.getDateText(new Date(1700003600L * 1000))));
    }

    /** The NAS's snapshots show under the days they were taken (created 1700000100 and 1700007300). */
    @Test
    public void snapshotsPageListsSnapshots() throws Exception {
        List<String> texts = openPage(R.id.nav_snapshots);
        for (long created : new long[]{1700000100L, 1700007300L}) {
            assertTrue(texts.toString(), texts.contains(SynoUtils.getDateText(new Date(created * 1000))));
        }
    }
}
