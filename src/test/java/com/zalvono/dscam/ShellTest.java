/*
 * Checks the main shell under Robolectric: each drawer page, chosen as a user would, puts its
 * fragment in the container, and two back presses leave the app. Each test logs in through a
 * NasStandIn started before it and stopped after it, then builds MainActivity from the login's
 * intent. settle is also used by the settings page tests to let delayed work finish.
 */
package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.zalvono.dscam.activities.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.nas.NasStandIn;

/** The main shell: each page the drawer offers opens when chosen. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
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

    /**
     * Twenty rounds, each running main-looper work due within 100 ms and then sleeping 20 ms in
     * real time so work on other threads can post its results; about 2 s of looper time and 0.4 s
     * of wall time in all.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    @Test
    public void drawerOpensEachPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup().get();
        settle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        List<String> opened = new ArrayList<>();
        for (MainActivity.FragmentInfo page : MainActivity.FragmentInfo.values()) {
            // mId holds the page's menu item id; pages whose item is missing or hidden for this
            // login are skipped and not counted as opened.
            MenuItem item = menu.findItem(field(page, "mId"));
            if (item == null || !item.isVisible()) continue;
            // As a user does: open the drawer, choose the page; the page is swapped in when the drawer closes.
            drawer.openDrawer(GravityCompat.START, false);
            settle();
            activity.onNavigationItemSelected(item);
            // The drawer's closing slide runs on draw passes, which the test does not make: it ends here.
            drawer.closeDrawer(GravityCompat.START, false);
            settle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            // mType holds the fragment class the page should show; the page name is the failure
            // message, and an empty container compares as null.
            assertEquals(page.name(), field(page, "mType"), shown == null ? null : shown.getClass());
            opened.add(page.name());
        }
        System.out.println("Pages opened: " + opened);
        // The drawer must have offered at least these three pages.
        assertTrue(opened.contains("CAMERA") && opened.contains("RECORDING") && opened.contains("LICENSE"));
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup().get();
        settle();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The first back only warns; the second, soon after, goes to the home screen.
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Earlier starts were drained above, so any start made by the first back would be the next
        // one, and none may appear.
        assertEquals(activity.getString(com.zalvono.string.R.string.check_to_leave_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The second back starts the home screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }
}
