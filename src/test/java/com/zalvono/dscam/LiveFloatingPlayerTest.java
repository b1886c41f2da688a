package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.views.MultiViewPlayerView;
import com.zalvono.dscam.views.NewFloatingPlayer;
import com.zalvono.svs.synoplayer.SynoPlayer;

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

/** Live floating player: tapping a camera of the multi-view opens it live in the floating player. */
@RunWith(RobolectricTestRunner.class)
public class LiveFloatingPlayerTest {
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

    static MultiViewPlayerView firstTile(View view) {
        if (view instanceof MultiViewPlayerView && view.hasOnClickListeners()) return (MultiViewPlayerView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            MultiViewPlayerView found = firstTile(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void tapCameraOpensLivePlayer() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
        MainActivity activity = main.get();
        MultiViewPlayerView tile = null;
        for (int round = 0; round < 10 && tile == null; round++) {
            ShellTest.settle();
            tile = firstTile(activity.getWindow().getDecorView());
        }
        assertNotNull("no camera tile", tile);
        tile.performClick();
        ShellTest.settle();
        NewFloatingPlayer player = FloatingPlayerManager.getFloatingPlayer();
        assertNotNull("floating player not open", player);
        String name = nas.cameras().get(0).getAsJsonObject().get("name").getAsString();
        assertEquals(name, player.getCamModel().getName());
        SynoPlayer synoPlayer = FloatingPlayerManager.INSTANCE.getSynoPlayer();
        String url = synoPlayer.getConfig().getUrl();
        System.out.println("Live URL: " + url + " status " + synoPlayer.getPlayerStatus());
        // The stream of that camera from the NAS the app logged in to.
        int id = nas.cameras().get(0).getAsJsonObject().get("id").getAsInt();
        assertTrue(url, url.contains("127.0.0.1:" + nas.port() + "/") && url.contains("&id=" + id + "&"));
        assertEquals(SynoPlayer.PlayerStatus.PLAY, synoPlayer.getPlayerStatus());
    }
}
