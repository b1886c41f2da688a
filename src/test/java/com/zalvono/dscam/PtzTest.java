package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.preferences.MultiViewSharedPreference;
import com.zalvono.dscam.views.NewFloatingPlayer;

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

/** PTZ: the live player of the NAS's PTZ camera shows the PTZ panel, and a move reaches the NAS. */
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
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable;
        }
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickableWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void ptzPanelMovesCamera() throws Exception {
        android.content.Intent intent = LoginTest.login(nas, "admin", "admin123");
        // The user's multi-view layout: four tiles a page, so every camera is on the first page.
        MultiViewSharedPreference.getInstance().setLayoutNum(4);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = main.get();
        View tile = null;
        for (int round = 0; round < 10 && tile == null; round++) {
            ShellTest.settle();
            tile = clickableWithText(activity.getWindow().getDecorView(), "Yard PTZ");
        }
        assertNotNull("no Yard PTZ tile", tile);
        tile.performClick();
        NewFloatingPlayer player = FloatingPlayerManager.getFloatingPlayer();
        View ptzButton = null;
        for (int round = 0; round < 10 && ptzButton == null; round++) {
            ShellTest.settle();
            ptzButton = clickableWithText(player, activity.getString(R.string.str_ptz));
        }
        assertNotNull("no PTZ shortcut", ptzButton);
        ptzButton.performClick();
        ShellTest.settle();
        View home = player.findViewById(R.id.floating_player_osd_ptz_panel_home);
        assertTrue("PTZ panel not shown", home.isShown());
        home.performClick();
        for (int round = 0; round < 10 && !nas.camera(3).has("ptzCommands"); round++) ShellTest.settle();
        assertEquals("[\"Move home\"]", String.valueOf(nas.camera(3).get("ptzCommands")));
    }
}
