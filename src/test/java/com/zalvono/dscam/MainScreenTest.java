package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;

import com.zalvono.dscam.activities.MainActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** The main screen after login: its live view lists the NAS's cameras; a notice of an upcoming minimum version. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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
        // The user leaves the app: its live view stops before the next test's login.
        if (main != null) main.pause().stop().destroy();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void mainScreenListsCameras() throws Exception {
        Intent main = LoginTest.login(nas, "admin", "admin123");
        assertNotNull(main);
        this.main = Robolectric.buildActivity(MainActivity.class, main).setup();
        Activity activity = this.main.get();
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Visible texts: " + texts);
        // The live view page shows every camera of the NAS by name.
        for (int i = 0; i < nas.cameras().size(); i++) {
            String name = nas.cameras().get(i).getAsJsonObject().get("name").getAsString();
            assertTrue(name + " missing from " + texts, texts.contains(name));
        }
    }

    @Test
    public void upcomingMinimumVersionNoticeShownOnce() throws Exception {
        // The minimum version announced through Remote Config is above the NAS's package version.
        JsonObject version = nas.data().getAsJsonObject("info").getAsJsonObject("version");
        String minimum = version.get("major").getAsString() + "." + (version.get("minor").getAsInt() + 1) + ".0";
        FirebaseRemoteConfig.publish("upcoming_svs_min_version", minimum);
        try {
            main = Robolectric.buildActivity(MainActivity.class, LoginTest.login(nas, "admin", "admin123")).setup();
            ShellTest.settle();
            // Leaving the app and coming back shows it no more.
            main.pause().stop().restart().start().resume();
            ShellTest.settle();
            int notices = 0;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (message != null && message.getText().toString().contains(minimum)) notices++;
            }
            assertEquals(1, notices);
        } finally {
            FirebaseRemoteConfig.publish("upcoming_svs_min_version", null);
        }
    }
}
