package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.views.MultiViewPlayerView;
import com.zalvono.dscam.views.NewFloatingPlayer;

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

/** Recordings in the floating player: its timeline's "go to" and its recording list (Front Door: 101 and 102 on one day). */
@RunWith(RobolectricTestRunner.class)
public class PlayerRecordingsTest {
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
        if (main != null) main.pause().stop().destroy();
        FloatingPlayerManager.INSTANCE.close();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    /** Opens Front Door live in the floating player; its list pages back to the camera's recordings. */
    private NewFloatingPlayer openLivePlayer() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        MultiViewPlayerView tile = null;
        for (int round = 0; round < 10 && tile == null; round++) {
            ShellTest.settle();
            tile = LiveFloatingPlayerTest.firstTile(main.get().getWindow().getDecorView());
        }
        assertNotNull("no camera tile", tile);
        tile.performClick();
        for (int i = 0; i < 4; i++) ShellTest.settle();
        return FloatingPlayerManager.getFloatingPlayer();
    }

    /** The timeline's "go to" a time inside recording 102 leaves live view and plays 102. */
    @Test
    public void goToATimePlaysTheRecordingThere() throws Exception {
        NewFloatingPlayer player = openLivePlayer();
        player.getTimelinePlayerManager().doGotoAction(new Date(1700003700L * 1000), false, false);
        for (int i = 0; i < 3; i++) ShellTest.settle();
        assertFalse(player.isLiveView());
        assertEquals(102, player.getRecModel().getId());
    }

    /** The live player's list pages back to the camera's recordings (102, 101); tapping the older one plays it. */
    @Test
    public void playerListShowsTheCamerasRecordingsAndPlaysOne() throws Exception {
        NewFloatingPlayer player = openLivePlayer();
        List<View> rows = new ArrayList<>();
        collectRows(player.getListFragment().getView(), rows);
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(player.getListFragment().getView(), texts);
        System.out.println("Player list shows: " + texts);
        assertEquals(texts.toString(), 2, rows.size());
        rows.get(1).performClick();
        for (int i = 0; i < 3; i++) ShellTest.settle();
        assertFalse(player.isLiveView());
        assertEquals(101, player.getRecModel().getId());
    }

    private static void collectRows(View view, List<View> out) {
        if (view.getId() == R.id.swipeable_container && view.hasOnClickListeners()) {
            out.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectRows(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }
}
