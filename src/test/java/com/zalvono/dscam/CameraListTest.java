package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalvono.dscam.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stub.nas.NasStandIn;

/** The camera list page lists the NAS's cameras with their status. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class CameraListTest {
    private NasStandIn nas;
    /** The camera page's activity, destroyed after each test so that its cached pages go with it. */
    static ActivityController<MainActivity> shell;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        closeCameras();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    /** Logs in as admin and opens the drawer's camera page, as a user does. */
    static ActivityController<MainActivity> openCameras(NasStandIn nas) throws Exception {
        shell = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        MainActivity activity = shell.get();
        ShellTest.settle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ShellTest.settle();
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_camera));
        drawer.closeDrawer(GravityCompat.START, false);
        ShellTest.settle();
        return shell;
    }

    static void closeCameras() {
        if (shell != null) shell.pause().stop().destroy();
        shell = null;
    }

    /** The texts the page shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(view, texts);
        return texts;
    }

    @Test
    public void listsTheNasCameras() throws Exception {
        MainActivity activity = openCameras(nas).get();
        List<String> shown = texts(activity.findViewById(R.id.container));
        System.out.println("Camera page shows: " + shown);
        assertTrue(shown.contains("Front Door") && shown.contains("Garage") && shown.contains("Yard PTZ"));
        // Each enabled camera shows its status: no recording schedule.
        assertEquals(3, Collections.frequency(shown, activity.getString(R.string.camera_no_recording_schedule)));
    }
}
