/*
 * Checks the app's first screen under Robolectric with native graphics: the splash activity is
 * created, and the login portal it starts is built from that intent. The test then asserts that
 * the portal's login and setting controls are shown. The visible texts are printed, including
 * those of a consent dialog while one shows, and the portal is saved as a PNG. Each test starts a
 * NasStandIn first, and stops it and Koin afterwards.
 */
package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvono.dscam.activities.DScamLoginPortalActivity;
import com.zalvono.dscam.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** The start: the launcher opens the login portal, consent first where none is stored. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private NasStandIn nas;

    @Before
    public void startNas() {
        // Held in a field so that stopNas stops the same instance.
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        nas.stop();
        // App.onCreate starts Koin for each test; the next test starts it again.
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void launcherOpensLoginPortal() throws Exception {
        // Not made visible: its pre-draw listener holds every frame until onPause, which a device paces but the test clock does not.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        // Only create() has run, so this is the intent the splash starts from onCreate; a null
        // here fails the next assertion.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DScamLoginPortalActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash's own intent, so the portal gets whatever the splash put in it;
        // setup() takes it to resumed and visible.
        Activity portal = Robolectric.buildActivity(DScamLoginPortalActivity.class, next).setup().get();
        // Runs posted work, such as a dialog shown after resume, before any views are read.
        ShadowLooper.idleMainLooper();
        View root = portal.getWindow().getDecorView().getRootView();
        List<String> texts = new ArrayList<>();
        visibleTexts(root, texts);
        // The dialog lives in its own window outside root, so its texts are added separately; a
        // null or dismissed dialog adds none.
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) visibleTexts(consent.getWindow().getDecorView(), texts);
        System.out.println("Visible texts: " + texts);
        assertTrue(portal.findViewById(R.id.portal_login).isShown());
        assertTrue(portal.findViewById(R.id.portal_setting).isShown());
        screenshot(root, "start.png");
    }

    static void visibleTexts(View view, List<String> out) {
        // A view that is not shown ends the walk for its whole subtree; texts are collected
        // depth-first in child order, and empty ones are left out.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static void screenshot(View root, String name) throws Exception {
        // Before layout the root measures 0, so a 1080 by 1920 bitmap is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File out = new File("target", name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
