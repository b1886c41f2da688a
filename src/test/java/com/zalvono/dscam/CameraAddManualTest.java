package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.zalvono.dscam.cameraadd.CameraAddActivity;
import com.zalvono.dscam.cameraadd.CameraAddManualActivity;
import com.zalvono.dscam.views.BottomMenuListItemView;
import com.zalvono.svslib.ui.component.edit.SVSInputText;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** Manual camera add: the wizard's "enter IP" page, connection test and login through the NAS, and the NAS holds the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraAddManualTest {
    private NasStandIn nas;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // Advancing the clock lets the frames run that lay out the pages' lists.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private static void views(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view) && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private static void clickLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void manualAddJoinsNasCameraList() throws Exception {
        assertNotNull(LoginTest.login(nas, "admin", "admin123"));
        int before = nas.cameras().size();
        ActivityController<CameraAddActivity> wizard = Robolectric.buildActivity(CameraAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraAddActivity.class)).setup();
        CameraAddActivity add = wizard.get();
        add.findViewById(R.id.wired_card).performClick();
        idle(20);
        clickLink(add.findViewById(R.id.footer_text));
        idle(5);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<View> texts = new ArrayList<>();
        views(popup, TextView.class, texts);
        for (View t : texts) {
            if (((TextView) t).getText().toString().equals(add.getString(R.string.enter_ip))) {
                while (!(t instanceof BottomMenuListItemView)) t = (View) t.getParent();
                t.performClick();
            }
        }
        idle(5);
        Intent manualIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        ActivityController<CameraAddManualActivity> manualController = Robolectric.buildActivity(CameraAddManualActivity.class, manualIntent).setup();
        CameraAddManualActivity manual = manualController.get();
        idle(5);
        List<View> edits = new ArrayList<>();
        views(manual.getWindow().getDecorView(), EditText.class, edits);
        ((EditText) edits.get(0)).setText("127.0.0.2");
        ((EditText) edits.get(1)).setText("80");
        manual.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(add).receiveResult(manualIntent, shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());
        idle(10);
        add.findViewById(R.id.next_button).performClick();
        idle(60);
        ((SVSInputText) add.findViewById(R.id.camera_account)).setText("admin");
        ((SVSInputText) add.findViewById(R.id.camera_password)).setText("camera2");
        for (int page = 0; page < 3 && nas.cameras().size() == before; page++) {
            add.findViewById(R.id.next_button).performClick();
            idle(40);
        }
        assertEquals(before + 1, nas.cameras().size());
    }
}
