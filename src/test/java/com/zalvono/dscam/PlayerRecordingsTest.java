/*
 * Tests recordings in the floating player against a NasStandIn whose Front Door recordings 101 and
 * 102 are moved into today in startNas. Most tests log in and tap the first multi-view tile
 * through openLivePlayer. They then drive the player's timeline "go to", its recording list or its
 * instant-search popup, and check the stream URL that playing reads from FloatingPlayerManager.
 * One test calls TimelineDataManager directly to reload timeline windows. stopNas takes
 * MainActivity down, closes the shared floating player and stops the NAS and Koin, so no player
 * carries over to the next test.
 */
package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.SimpleSynoCamCandidate;
import com.zalvono.dscam.synocam.SynoCamModel;
import com.zalvono.dscam.timeline.TimelineDataManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stub.nas.NasStandIn;

/** Recordings in the floating player: its timeline's "go to", its recording list and its instant search (Front Door: 101 and 102 of today). */
@RunWith(RobolectricTestRunner.class)
public class PlayerRecordingsTest {
    /**
     * Seconds since the epoch, fixed once when the class loads, so every test and the data moved
     * in startNas share one clock. Dates below multiply it by 1000 for milliseconds.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;
    private NasStandIn nas;
    private ActivityController<MainActivity> main;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
        // Front Door's recordings (101: 300 s, 102: 600 s) moved to two and one hours ago, so today's timeline holds them.
        for (JsonElement e : nas.data().getAsJsonArray("recordings")) {
            JsonObject rec = e.getAsJsonObject();
            int id = rec.get("id").getAsInt();
            if (id == 101 || id == 102) {
                // 101 starts 7200 s before NOW and 102 starts 3600 s before.
                long start = NOW - (id == 101 ? 7200 : 3600);
                // Computed before startTime is overwritten, because the duration comes from the
                // old pair. With an old start of 1000 and stop of 1300, the new stop becomes start
                // + 300.
                rec.addProperty("stopTime", start + rec.get("stopTime").getAsLong() - rec.get("startTime").getAsLong());
                rec.addProperty("startTime", start);
            }
        }
    }

    @After
    public void stopNas() {
        // Set only once a test builds MainActivity; it is taken down in lifecycle order, and a
        // test that never built it skips this.
        if (main != null) main.pause().stop().destroy();
        // The floating player lives in a singleton, so it is closed here or the next test would
        // find this one's player.
        FloatingPlayerManager.INSTANCE.close();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    /** Opens Front Door live in the floating player. */
    private NewFloatingPlayer openLivePlayer() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        MultiViewPlayerView tile = null;
        // Up to 10 settles until LiveFloatingPlayerTest finds a camera tile in the window.
        for (int round = 0; round < 10 && tile == null; round++) {
            ShellTest.settle();
            tile = LiveFloatingPlayerTest.firstTile(main.get().getWindow().getDecorView());
        }
        assertNotNull("no camera tile", tile);
        tile.performClick();
        for (int i = 0; i < 4; i++) ShellTest.settle();
        // Read from the manager after four settles; the tests use it right away to read or drive
        // the player.
        return FloatingPlayerManager.getFloatingPlayer();
    }

    /** The timeline's "go to" 100 s into recording 102 leaves live view and plays 102 from there. */
    @Test
    public void goToATimePlaysTheRecordingThere() throws Exception {
        NewFloatingPlayer player = openLivePlayer();
        // 102 starts at NOW - 3600, so NOW - 3600 + 100 is 100 s into it, turned into milliseconds
        // for Date.
        player.getTimelinePlayerManager().doGotoAction(new Date((NOW - 3600 + 100) * 1000), false, false);
        for (int i = 0; i < 3; i++) ShellTest.settle();
        assertFalse(player.isLiveView());
        // The URL must name recording 102 and start=100, the offset in seconds asked for above.
        // The URL itself is the failure message.
        assertTrue(playing(), playing().contains("stmSrc=1&recEvtType=0&") && playing().contains("&id=102&") && playing().contains("&start=100&"));
    }

    /** The live player's list shows the camera's recordings (102, 101); tapping the older one plays it. */
    @Test
    public void playerListShowsTheCamerasRecordingsAndPlaysOne() throws Exception {
        NewFloatingPlayer player = openLivePlayer();
        List<View> rows = new ArrayList<>();
        // The rows list is rebuilt each round, until at least two rows show or 10 rounds pass.
        for (int i = 0; i < 10 && rows.size() < 2; i++) {
            ShellTest.settle();
            rows.clear();
            RecordingsTest.rows(player.getListFragment().getView(), rows);
        }
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(player.getListFragment().getView(), texts);
        System.out.println("Player list shows: " + texts);
        // The list is newest first: index 0 is 102 (an hour ago) and index 1 is 101 (two hours
        // ago), so the click below plays 101.
        assertEquals(texts.toString(), 2, rows.size());
        rows.get(1).performClick();
        for (int i = 0; i < 3; i++) ShellTest.settle();
        assertFalse(player.isLiveView());
        assertTrue(playing(), playing().contains("stmSrc=1&recEvtType=0&") && playing().contains("&id=101&"));
    }

    /** A dual recording (102) shows the dual-recording mark in the player's list, the single one (101) not. */
    @Test
    public void playerListMarksADualRecording() throws Exception {
        for (JsonElement e : nas.data().getAsJsonArray("recordings")) {
            // Marked before login, so the list the player loads already carries the flag.
            if (e.getAsJsonObject().get("id").getAsInt() == 102) e.getAsJsonObject().addProperty("isDualRec", true);
        }
        NewFloatingPlayer player = openLivePlayer();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < 10 && rows.size() < 2; i++) {
            ShellTest.settle();
            rows.clear();
            RecordingsTest.rows(player.getListFragment().getView(), rows);
        }
        assertEquals(2, rows.size());
        // Row 0 is 102, the dual one, as in the ordering above.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.event_icon_dual_record).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.event_icon_dual_record).getVisibility());
    }

    /** The timeline polls a window inside 102's motion: the motion after that window stays. */
    @Test
    public void timelineReloadInsideAnActionKeepsItsEnd() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        ShellTest.settle();
        List<CamModel> camera = List.of(CameraDataManager.getInstance().getCameraById(1));
        TimelineDataManager timeline = TimelineDataManager.getInstance();
        // NOW - 3300 is 300 s into 102, and NOW - 3000 is 102's end, since it lasts 600 s. This
        // range is the part of 102 after the narrow reload window used below.
        Date afterWindowStart = new Date((NOW - 3600 + 300) * 1000), afterWindowStop = new Date((NOW - 3000) * 1000);
        // Loads from NOW - 7800, 600 s before 101 starts, up to now, so both recordings are in
        // range.
        timeline.updateData(TimelineDataManager.QuerySource.FloatingPlayer, camera, new Date((NOW - 7800) * 1000), new Date(), null);
        ShellTest.settle();
        assertEquals(1, timeline.getTimelineAction(camera, afterWindowStart, afterWindowStop).size());
        // Reloads only 100 to 200 s into 102; the next assertion checks that the action beyond 200
        // s is still counted once.
        timeline.updateData(TimelineDataManager.QuerySource.FloatingPlayer, camera,
                new Date((NOW - 3600 + 100) * 1000), new Date((NOW - 3600 + 200) * 1000), null);
        ShellTest.settle();
        assertEquals(1, timeline.getTimelineAction(camera, afterWindowStart, afterWindowStop).size());
    }

    /** Instant search for people in Front Door (a camera of the app's own make): the NAS finds them in 101 only, which is listed and plays when tapped. */
    @Test
    public void instantSearchListsTheNasHitsAndPlaysOne() throws Exception {
        JsonObject device = nas.camera(1).getAsJsonObject("additional").getAsJsonObject("device");
        // Vendor and model come from the app's own candidate class and model enum, so camera 1
        // matches the make that offers instant search.
        device.addProperty("vendor", new SimpleSynoCamCandidate("", 0, false, "", "", true, "", "").getVendor());
        device.addProperty("model", SynoCamModel.BC500.getModelName());
        NewFloatingPlayer player = openLivePlayer();
        player.findViewById(R.id.floating_player_osd_instant_search).performClick();
        // The popup that the instant-search button has just shown.
        View window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        window.findViewById(R.id.instant_search_people).performClick();
        window.findViewById(R.id.instant_search_apply).performClick();
        List<View> rows = new ArrayList<>();
        // Waits for exactly one row; a list that still shows both recordings keeps the loop going.
        for (int i = 0; i < 10 && rows.size() != 1; i++) {
            ShellTest.settle();
            rows = RecordingsTest.rows(player.getListFragment().getView(), new ArrayList<>());
        }
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(player.getListFragment().getView(), texts);
        System.out.println("Instant search shows: " + texts);
        // One hit, of 101's five minutes (102 lasts ten).
        assertEquals(texts.toString(), 1, rows.size());
        // "05:00" is 101's 300 s; a hit from 102 would show its 600 s instead.
        assertTrue(texts.toString(), texts.contains("05:00"));
        rows.get(0).performClick();
        for (int i = 0; i < 3; i++) ShellTest.settle();
        assertFalse(player.isLiveView());
        assertTrue(playing(), playing().contains("stmSrc=1&recEvtType=0&") && playing().contains("&id=101&"));
    }

    /** The stream the player plays: a recording's has stmSrc=1 and the recording's id. */
    private static String playing() {
        // The URL is taken from the configuration of the player that is currently shown.
        return FloatingPlayerManager.INSTANCE.getSynoPlayer().getConfig().getUrl();
    }

}
