/*
 * PTZ tests open the multi-view tile of "Yard PTZ" (the NAS's camera 3) or of "Garage" in the
 * floating player. They drive its more menu, its scrolling shortcut panel and its PTZ panel. The
 * tests expect each command the NAS accepts to show in order in camera 3's "ptzCommands" array.
 * They wait for that array to reach a length, then compare it as a JSON string. The static helpers
 * (start, open, button, clickableWithText, startingWith, choose) are package-visible and find
 * views by text, climbing to a clickable ancestor. Teardown takes the activity down before the
 * shared player, the NAS and Koin.
 */
package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.preferences.MultiViewSharedPreference;
import com.zalvono.dscam.views.NewFloatingPlayer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** PTZ: the live player of the NAS's PTZ camera shows the PTZ panel; moves, presets, patrols and zoom reach the NAS; a camera without PTZ has none. */
@RunWith(RobolectricTestRunner.class)
public class PtzTest {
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
        // The user leaves the app, so its players and polling stop before the next test's login.
        if (main != null) main.pause().stop().destroy();
        FloatingPlayerManager.INSTANCE.close();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    /** The clickable view that shows the text (or holds a view that does). */
    static View clickableWithText(View view, String text) {
        // isShown is false when this view or any ancestor is not visible, so a whole hidden
        // subtree is skipped at once.
        if (!view.isShown()) return null;
        // contentEquals compares against any CharSequence character by character, so styled text
        // matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable;
        }
        if (!(view instanceof ViewGroup)) return null;
        // Depth-first in child order; the first match wins.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickableWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Logs in as admin and shows the multi-view, in the user's layout of four tiles a page (every camera on the first page). */
    static ActivityController<MainActivity> start(NasStandIn nas) throws Exception {
        android.content.Intent intent = LoginTest.login(nas, "admin", "admin123");
        // Four tiles a page is set before the activity is built and set up.
        MultiViewSharedPreference.getInstance().setLayoutNum(4);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Taps the camera's multi-view tile: its live view opens in the floating player. */
    static NewFloatingPlayer open(MainActivity activity, String camera) throws InterruptedException {
        View tile = null;
        // Up to 10 settles until a shown tile with the camera's name appears.
        for (int round = 0; round < 10 && tile == null; round++) {
            ShellTest.settle();
            tile = clickableWithText(activity.getWindow().getDecorView(), camera);
        }
        assertNotNull("no " + camera + " tile", tile);
        tile.performClick();
        // Returns without settling; button and choose settle before they look at the player.
        return FloatingPlayerManager.getFloatingPlayer();
    }

    /** The player's shortcut that shows the text, once it shows (the user scrolls the shortcuts to it); null if it never does. */
    static View button(View player, String text) throws InterruptedException {
        RecyclerView shortcuts = player.findViewById(R.id.shortcut_panel_container);
        View button = null;
        for (int round = 0; round < 10 && button == null; round++) {
            ShellTest.settle();
            // Each round first looks for the text. If it is not there, the loop scrolls to the
            // next adapter position and idles the main looper 50 ms, and stops once found or past
            // the last item. The next round starts again from position 0, so the worst case is 10
            // times the item count in scrolls.
            for (int i = 0; (button = clickableWithText(player, text)) == null && i < shortcuts.getAdapter().getItemCount(); i++) {
                shortcuts.scrollToPosition(i);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
        }
        return button;
    }

    /** The first visible text view under root whose text starts with the given one. */
    static View startingWith(View root, String text) {
        // Checks only this view's own visibility, not its ancestors' as isShown does, and matches
        // by prefix.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return root;
        if (!(root instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = startingWith(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the entry whose text starts with the given one in the menu shown last. */
    static void choose(String text) throws InterruptedException {
        // choose takes the popup shown last. A second call straight after one that opened a
        // submenu therefore picks from that submenu.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View entry = startingWith(menu.getContentView(), text);
        assertNotNull("no " + text + " in the menu", entry);
        while (!entry.hasOnClickListeners()) entry = (View) entry.getParent();
        entry.performClick();
        ShellTest.settle();
    }

    @Test
    public void presetPatrolAndZoomReachCamera() throws Exception {
        main = start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = open(activity, "Yard PTZ");
        // Looked up first, while the shortcut panel is still visible, and clicked only after the
        // preset and patrol are done.
        View zoomIn = button(player, activity.getString(R.string.str_shortcut_digital_zoom_in));
        // The live view's menu lists the camera's presets and patrols.
        player.findViewById(R.id.player_osd_more).performClick();
        choose(activity.getString(R.string.str_preset));
        choose("Driveway");
        // The first command creates the array; the next waits count its length.
        LiveFloatingPlayerTest.until(() -> nas.camera(3).has("ptzCommands"));
        player.findViewById(R.id.player_osd_more).performClick();
        choose(activity.getString(R.string.str_patrol));
        choose("Perimeter");
        LiveFloatingPlayerTest.until(() -> nas.camera(3).getAsJsonArray("ptzCommands").size() == 2);
        zoomIn.performClick();
        // One zoom-in click gives two commands, a start and a stop, so the length goes from 2 to
        // 4.
        LiveFloatingPlayerTest.until(() -> nas.camera(3).getAsJsonArray("ptzCommands").size() == 4);
        assertEquals("[\"GoPreset 2\",\"RunPatrol 1\",\"Zoom inStart\",\"Zoom inStop\"]", String.valueOf(nas.camera(3).get("ptzCommands")));
    }

    @Test
    public void autoFocusPanAndTrackingReachCamera() throws Exception {
        main = start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = open(activity, "Yard PTZ");
        // The result is not needed; the call scrolls the shortcuts until the PTZ entry shows, or
        // tries all of them.
        button(player, activity.getString(R.string.str_ptz));
        View more = player.findViewById(R.id.player_osd_more);
        more.performClick();
        choose(activity.getString(R.string.auto_focus));
        LiveFloatingPlayerTest.until(() -> nas.camera(3).has("ptzCommands"));
        more.performClick();
        choose(activity.getString(R.string.auto_pan));
        // Enable is picked from the auto-pan submenu that the previous choose opened; the NAS
        // records it as a step.
        choose(activity.getString(R.string.str_enable));
        LiveFloatingPlayerTest.until(() -> nas.camera(3).getAsJsonArray("ptzCommands").size() == 2);
        more.performClick();
        choose(activity.getString(R.string.obj_tracking));
        choose(activity.getString(R.string.str_disable));
        LiveFloatingPlayerTest.until(() -> nas.camera(3).getAsJsonArray("ptzCommands").size() == 3);
        assertEquals("[\"AutoFocus 3\",\"AutoPan Step\",\"ObjTracking Stop\"]", String.valueOf(nas.camera(3).get("ptzCommands")));
    }

    @Test
    public void cameraWithoutPtzShowsNoPtz() throws Exception {
        main = start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = open(activity, "Garage");
        assertNotNull(button(player, activity.getString(R.string.str_snapshot)));
        ((RecyclerView) player.findViewById(R.id.shortcut_panel_container)).scrollToPosition(0);
        ShellTest.settle();
        assertNull(clickableWithText(player, activity.getString(R.string.str_ptz)));
        // The PTZ panel's home button must not be shown for a camera without PTZ.
        assertFalse(player.findViewById(R.id.floating_player_osd_ptz_panel_home).isShown());
    }

    @Test
    public void ptzPanelMovesCamera() throws Exception {
        main = start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = open(activity, "Yard PTZ");
        View ptzButton = button(player, activity.getString(R.string.str_ptz));
        assertNotNull("no PTZ shortcut", ptzButton);
        ptzButton.performClick();
        ShellTest.settle();
        View home = player.findViewById(R.id.floating_player_osd_ptz_panel_home);
        assertTrue("PTZ panel not shown", home.isShown());
        home.performClick();
        // Up to 10 settles until the NAS has recorded a command.
        for (int round = 0; round < 10 && !nas.camera(3).has("ptzCommands"); round++) ShellTest.settle();
        assertEquals("[\"Move home\"]", String.valueOf(nas.camera(3).get("ptzCommands")));
    }

    @Test
    public void ptzMovesAgainAfterRefusedMove() throws Exception {
        main = start(nas);
        MainActivity activity = main.get();
        NewFloatingPlayer player = open(activity, "Yard PTZ");
        button(player, activity.getString(R.string.str_ptz)).performClick();
        ShellTest.settle();
        View home = player.findViewById(R.id.floating_player_osd_ptz_panel_home);
        // The NAS refuses the first move (the camera lost its pan), then takes the next one.
        JsonElement pan = nas.camera(3).getAsJsonObject("capability").remove("ptzPan");
        home.performClick();
        // Waits for the NAS to log the move call itself, even though it refuses it, so the check
        // below does not pass too early.
        LiveFloatingPlayerTest.until(() -> nas.calls().contains("SYNO.SurveillanceStation.PTZ Move"));
        ShellTest.settle();
        // A refused move leaves no command recorded.
        assertFalse(nas.camera(3).has("ptzCommands"));
        nas.camera(3).getAsJsonObject("capability").add("ptzPan", pan);
        home.performClick();
        // After the capability is restored, the same home button must send its move again.
        LiveFloatingPlayerTest.until(() -> nas.camera(3).has("ptzCommands"));
        assertEquals("[\"Move home\"]", String.valueOf(nas.camera(3).get("ptzCommands")));
    }
}
