package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.preferences.MultiViewSharedPreference;
import com.zalvono.dscam.views.MultiViewPlayerView;
import com.zalvono.svs.synoplayer.SynoPlayer;

import java.util.ArrayList;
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

/** Multi-view: the default page after login plays each chosen camera live in its own tile. */
@RunWith(RobolectricTestRunner.class)
public class MultiViewTest {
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
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    static void tiles(View view, List<MultiViewPlayerView> found) {
        if (view instanceof MultiViewPlayerView && view.isShown()) found.add((MultiViewPlayerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles(((ViewGroup) view).getChildAt(i), found);
        }
    }

    @Test
    public void multiViewPlaysChosenCameras() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        MainActivity activity = main.get();
        List<String> playing = new ArrayList<>();
        for (int round = 0; round < 10 && playing.isEmpty(); round++) {
            ShellTest.settle();
            List<MultiViewPlayerView> shown = new ArrayList<>();
            tiles(activity.getWindow().getDecorView(), shown);
            playing.clear();
            for (MultiViewPlayerView tile : shown) {
                SynoPlayer player = tile.getSynoPlayer();
                if (player != null && player.getPlayerStatus() == SynoPlayer.PlayerStatus.PLAY) playing.add(player.getConfig().getUrl());
            }
        }
        System.out.println("Playing: " + playing);
        // With no choice made, every camera of the NAS is chosen in its order; the first page
        // plays as many of them as the layout has tiles, each live from the NAS.
        int perPage = MultiViewSharedPreference.getInstance().getLayoutNum();
        int onPage = Math.min(perPage, nas.cameras().size());
        assertEquals(onPage, playing.size());
        for (int i = 0; i < onPage; i++) {
            JsonObject camera = nas.cameras().get(i).getAsJsonObject();
            String id = "&id=" + camera.get("id").getAsInt() + "&";
            assertTrue(camera.get("name") + " not playing: " + playing,
                    playing.stream().anyMatch(url -> url.contains(":" + nas.port() + "/") && url.contains(id)));
        }
    }
}
