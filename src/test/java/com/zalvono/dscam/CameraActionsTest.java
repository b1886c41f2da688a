package com.zalvono.dscam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvono.dscam.activities.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** Camera actions: disabling a camera from its more menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class CameraActionsTest {
    private NasStandIn nas;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        CameraListTest.closeCameras();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    /** The first visible view under root whose text is the given one. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void disablingACameraFromItsMoreMenu() throws Exception {
        MainActivity activity = CameraListTest.openCameras(nas).get();
        View container = activity.findViewById(R.id.container);
        // The Garage row's more button.
        View row = (View) withText(container, "Garage").getParent();
        row.findViewById(R.id.camera_more).performClick();
        ShellTest.settle();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View disable = withText(menu.getContentView(), activity.getString(R.string.str_disable));
        // The menu item, not its label, takes the tap.
        while (!disable.hasOnClickListeners()) disable = (View) disable.getParent();
        disable.performClick();
        ShellTest.settle();
        assertFalse(nas.cameraEnabled(2));
        assertTrue(nas.cameraEnabled(1));
        // The changed camera is polled again after five seconds; its row then shows it disabled.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        ShellTest.settle();
        List<String> shown = CameraListTest.texts(container);
        System.out.println("Camera page shows: " + shown);
        int garage = shown.indexOf("Garage");
        assertTrue(shown.get(garage + 1).equals(activity.getString(com.zalvono.svslib.core.R.string.status_disabled)));
    }
}
