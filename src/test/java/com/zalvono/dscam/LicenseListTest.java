package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalvono.dscam.activities.MainActivity;

import java.util.List;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** Licence page: lists the NAS's licences; an activation attempt shows the licence server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class LicenseListTest {
    private NasStandIn nas;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = startNasOnSamePort();
    }

    @After
    public void stopNas() {
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    private static int port;

    /**
     * The NAS stand-in on the same port in each of these tests: the app keeps the address of its
     * first login for the process, so a second class in the same JVM must find the NAS there.
     */
    static NasStandIn startNasOnSamePort() {
        NasStandIn nas = NasStandIn.start(NasStandIn.DEFAULT_DATA, port);
        port = nas.port();
        return nas;
    }

    /** Logs in, opens the main screen, selects the page as the drawer does, then shows the screen. */
    static MainActivity openPage(NasStandIn nas, MainActivity.FragmentInfo page) throws Exception {
        Intent main = LoginTest.login(nas, "admin", "admin123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main)
                .create().start().postCreate(null).resume();
        controller.get().selectFragment(page);
        // Only the page's transaction runs here; its answers wait until the window shows it.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        controller.visible();
        idle(20);
        return controller.get();
    }

    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Lays the page out at phone size and collects the texts of its visible views. */
    static List<String> texts(View page) {
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        AppStartTest.visibleTexts(page, out);
        return out;
    }

    @Test
    public void licencePageListsKeysAndActivationIsRefused() throws Exception {
        MainActivity activity = openPage(nas, MainActivity.FragmentInfo.LICENSE);
        List<String> shown = texts(activity.getCurrentFragment().getView());
        for (int i = 0; i < 200 && !shown.contains("STAND - ***** - ***** - 00001"); i++) {
            idle(1);
            shown = texts(activity.getCurrentFragment().getView());
        }
        System.out.println("Licence page: " + shown);
        assertTrue(shown.toString(), shown.contains("STAND - ***** - ***** - 00001"));
        assertTrue(shown.toString(), shown.contains("STAND - ***** - ***** - 00002"));

        activity.getCurrentFragment().onOptionsItemSelected(new RoboMenuItem(R.id.activate));
        idle(40);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.license_activation_server_conn_failed),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertEquals(2, nas.licenses().size());
    }
}
