package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.activities.SplashActivity;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.nas.NasStandIn;

/**
 * A phone of 360 by 740 dp, walked by touch from the launcher: the portal and its consent, the connections and login
 * pages, the main screen and each page its drawer offers. Every control touched, and every control a page shows, has a
 * size, lies on the screen and is the one a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    /**
     * Started fresh before each test and stopped after it.
     */
    private NasStandIn nas;

    @Before
    public void startNas() {
        LoginTest.online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        // Closes the live player, which stays open if an assertion fails between opening it on the
        // camera page and closing it there.
        FloatingPlayerManager.INSTANCE.close();
        nas.stop();
        // Stops the global Koin context so its state does not carry into the next test.
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void everyControlFromTheStartIsReachedByTouch() throws Exception {
        // The splash activity is only created; its shadow records the activity it starts.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        Activity portal = open(shadowOf(splash).getNextStartedActivity());
        // When a dialog is showing, its positive button is tapped through the dialog's own decor
        // view, because it lies in a separate window from the portal's.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            tap(consent.getWindow().getDecorView(), consent.findViewById(android.R.id.button1));
            assertFalse(consent.isShowing());
        }
        checkControls(portal.getWindow().getDecorView());
        // The settings screen is checked and left; the walk carries on from the portal.
        tap(portal, portal.findViewById(R.id.portal_setting));
        checkControls(open(next(portal)).getWindow().getDecorView());

        tap(portal, portal.findViewById(R.id.portal_login_other));
        Activity connections = open(next(portal));
        checkControls(connections.getWindow().getDecorView());
        tap(connections, connections.findViewById(R.id.add_connection));
        Activity login = open(next(connections));
        checkControls(login.getWindow().getDecorView());
        type(login, R.id.login_address, "127.0.0.1:" + nas.port());
        type(login, R.id.login_account, "admin");
        type(login, R.id.login_password, "admin123");
        tap(login, login.findViewById(R.id.login_submit));
        Intent mainIntent = LoginTest.next(login);
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = (MainActivity) open(mainIntent);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);
        List<String> pages = new ArrayList<>();
        // Entries whose menu item is absent or hidden are skipped, so only pages the drawer offers
        // are walked.
        for (MainActivity.FragmentInfo info : MainActivity.FragmentInfo.values()) {
            android.view.MenuItem item = nav.getMenu().findItem(ShellTest.<Integer>field(info, "mId"));
            if (item == null || !item.isVisible()) continue;
            // Each page is reached as a user would: the toolbar's navigation button opens the
            // drawer, then the row showing the item's title is tapped.
            tap(main, navigationButton(main.findViewById(R.id.toolbar)));
            frames(main);
            assertTrue("drawer opens", drawer.isDrawerOpen(nav));
            tap(main, withText(nav, item.getTitle()));
            frames(main);
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.container);
            // Fails, naming the entry, unless the container holds a fragment of exactly the
            // entry's mType; an empty container gives null.
            assertEquals(info.name(), ShellTest.field(info, "mType"), page == null ? null : page.getClass());
            checkControls(main.getWindow().getDecorView());
            AppStartTest.screenshot(main.getWindow().getDecorView(), "walk-" + info.name() + ".png");
            pages.add(info.name());
            if (info != MainActivity.FragmentInfo.CAMERA) continue;
            // A camera's row opens its live player over the page, with its own controls.
            tap(main, PtzTest.clickableWithText(main.getWindow().getDecorView(), "Front Door"));
            frames(main);
            assertNotNull("live player opens", FloatingPlayerManager.getFloatingPlayer());
            AppStartTest.screenshot(main.getWindow().getDecorView(), "walk-player.png");
            // The player's controls are checked against the whole window, so a page view drawn
            // over them still fails the touch check.
            checkControls(main.getWindow().getDecorView(), FloatingPlayerManager.getFloatingPlayer());
            // Closed before the next drawer pass so nothing lies over the toolbar button tapped
            // next.
            FloatingPlayerManager.INSTANCE.close();
            frames(main);
        }
        System.out.println("Pages: " + pages);
    }

    /**
     * Fails at once if the previous step started nothing; otherwise the component class is loaded
     * and the activity run through setup with the intent so its views are laid out and sized.
     */
    private Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        ShellTest.settle();
        return activity;
    }

    /**
     * Falls back to the application's shadow, which records activities started from the
     * application context rather than from the activity.
     */
    private static Intent next(Activity from) throws InterruptedException {
        Intent next = LoginTest.next(from);
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The field is tapped first, so it must be reachable, then its text is set directly with no
     * key events.
     */
    private static void type(Activity activity, int id, String text) throws InterruptedException {
        EditText field = activity.findViewById(id);
        tap(activity, field);
        field.setText(text);
    }

    /** Draws the window a few times, as a device does each frame, so drawer slides and the player's motion settle. */
    private static void frames(Activity activity) throws InterruptedException {
        // createBitmap throws if the decor view has zero width or height, so the window must
        // already be laid out.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            root.draw(new Canvas(bitmap));
            ShellTest.settle();
        }
    }

    /**
     * Takes the first ImageButton child; an ImageButton placed before the navigation button would
     * be returned instead.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof android.widget.ImageButton) return child;
        }
        throw new AssertionError("no navigation button on " + toolbar);
    }

    /**
     * findViewsWithText matches case-insensitively on contained text, and the first match wins;
     * from it the walk climbs to the nearest clickable ancestor, reaching the root view when none
     * is clickable, so a title label resolves to its tappable row.
     */
    private static View withText(View view, CharSequence text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view shows " + text, !found.isEmpty());
        View v = found.get(0);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    private static void tap(Activity activity, View control) throws InterruptedException {
        tap(activity.getWindow().getDecorView(), control);
    }

    /** A touch at the control's centre, given to its window: it must land on the control. */
    private static void tap(View window, View control) throws InterruptedException {
        // Down and up share one point in window coordinates, the up 50 ms later.
        assertNotNull(control);
        int[] centre = reached(window, control);
        int x = centre[0], y = centre[1];
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShellTest.settle();
    }

    /** Every control and text the screen shows has a size and lies on the screen (or in a list that scrolls to it); a touch reaches each control. */
    private static void checkControls(View window) {
        checkControls(window, window);
    }

    /** As above, for the controls of one part of the window (the live player lies over the page it opens on). */
    private static void checkControls(View window, View part) {
        // Only clickable views get the touch check; a plain label inside a clickable row is
        // reached by the row, so hit would never return the label itself.
        List<View> controls = new ArrayList<>();
        collect(part, controls);
        for (View control : controls) {
            if (control.isClickable()) reached(window, control);
            else onScreen(window, control);
        }
    }

    /** The control's centre, where touch dispatch must give a touch to the control (or a view inside it). */
    private static int[] reached(View window, View control) {
        // For a control at 20,100 sized 81x40 the centre is 60,120, since integer division drops
        // the half.
        int[] at = onScreen(window, control);
        int[] centre = {at[0] + control.getWidth() / 2, at[1] + control.getHeight() / 2};
        View target = hit(window, centre[0], centre[1]);
        assertTrue(name(control) + " is covered by " + name(target), isWithin(target, control));
        return centre;
    }

    /**
     * An INVISIBLE or GONE view hides its whole subtree; views inside a scrolling container are
     * not added, as they may lie off screen until scrolled, but must still have a size.
     */
    private static void collect(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.isClickable() || (view instanceof TextView && ((TextView) view).getText().length() > 0)) {
            if (!inScrollingList(view)) out.add(view);
            else if (view.getWidth() == 0 || view.getHeight() == 0) throw new AssertionError(name(view) + " is 0 px: " + view.getWidth() + "x" + view.getHeight() + " in " + name((View) view.getParent()) + " " + ((View) view.getParent()).getWidth() + "x" + ((View) view.getParent()).getHeight());
        }
        // A bar the code opens by growing its height from 0 holds its controls hidden till then.
        boolean folded = !view.isClickable() && (view.getWidth() == 0 || view.getHeight() == 0);
        // A folded bar's children are not visited, so its controls are not checked until it opens.
        if (view instanceof ViewGroup && !folded) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static boolean inScrollingList(View view) {
        // Checks every ancestor up to the root, not just the direct parent.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof android.widget.AbsListView || p instanceof androidx.recyclerview.widget.RecyclerView
                    || p instanceof android.widget.ScrollView || p instanceof androidx.core.widget.NestedScrollView
                    || p instanceof androidx.viewpager.widget.ViewPager || p instanceof androidx.viewpager2.widget.ViewPager2) return true;
        }
        return false;
    }

    private static int[] onScreen(View window, View control) {
        int[] at = new int[2];
        control.getLocationInWindow(at);
        assertTrue(name(control) + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        // Bounds are the window's: a view 80 px wide at x 300 in a 360 px window ends at 380 and
        // fails.
        assertTrue(name(control) + " is off the screen at " + at[0] + "," + at[1],
                at[0] >= 0 && at[1] >= 0 && at[0] + control.getWidth() <= window.getWidth() && at[1] + control.getHeight() <= window.getHeight());
        return at;
    }

    /** Where touch dispatch gives a touch: the last-drawn visible child under it that takes touches. */
    private static View hit(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) return null;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) return null;
        if (view instanceof ViewGroup) {
            // Children raised by elevation come first, then the last drawn, as touch dispatch orders them.
            List<View> children = new ArrayList<>();
            // Inserting at index 0 reverses draw order; the stable sort then puts higher Z first
            // and keeps reverse draw order among equal Z.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) children.add(0, ((ViewGroup) view).getChildAt(i));
            children.sort((a, b) -> Float.compare(b.getZ(), a.getZ()));
            for (View child : children) {
                View hit = hit(child, x, y);
                if (hit != null) return hit;
            }
        }
        // A group with no hit child takes the touch itself only if it is clickable or
        // long-clickable; otherwise the search moves to the next sibling.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean isWithin(View view, View ancestor) {
        // The view itself counts as within; a null view is never within anything.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v == ancestor) return true;
        return false;
    }

    private static String name(View view) {
        if (view == null) return "nothing";
        // Only app resource ids, whose top byte is 0x7f, are named; View.NO_ID is -1, whose top
        // byte is 0xff, so it gives an empty name.
        String id = view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + ":" + id + text;
    }
}
