package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.cameraadd.CameraAddActivity;
import com.zalvono.dscam.models.SimpleSynoCamCandidate;
import com.zalvono.dscam.synocam.SynoCamModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import stub.nas.NasStandIn;

/** The add wizard from the camera list: cameras the NAS's search finds, selected, verified and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class CameraAddWizardTest {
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

    /** Makes the LAN camera at 127.0.0.2 one of the app's own make, as the app names make, model and serial. */
    static String ownMakeOnLan(NasStandIn nas) {
        String make = new SimpleSynoCamCandidate("", 0, false, "", "", true, "", "").getVendor();
        JsonObject lan = nas.data().getAsJsonArray("lanCameras").get(0).getAsJsonObject();
        lan.addProperty("vendor", make);
        lan.addProperty("model", SynoCamModel.BC500.getModelName());
        lan.addProperty("serialNumber", "0000" + SynoCamModel.BC500.getSerialNumIdentifierList().get(0) + "000002");
        return make + " " + SynoCamModel.BC500.getModelName();
    }

    @Test
    public void searchedCameraJoinsCameraList() throws Exception {
        String shown = ownMakeOnLan(nas);
        MainActivity main = CameraListTest.openCameras(nas).get();
        int before = nas.cameras().size();
        Intent wizard = CameraAddManualTest.addButton(main);
        CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, wizard).setup().get();
        add.findViewById(R.id.wired_card).performClick();
        CameraAddManualTest.idle(100);
        View row = CameraActionsTest.withText(add.findViewById(android.R.id.content), shown);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        CameraAddManualTest.idle(5);
        add.findViewById(R.id.next_button).performClick();
        CameraAddManualTest.idle(60);
        CameraAddManualTest.type(add.findViewById(R.id.camera_account), "admin");
        CameraAddManualTest.type(add.findViewById(R.id.camera_password), "camera2");
        for (int page = 0; page < 3 && !add.isFinishing(); page++) {
            add.findViewById(R.id.next_button).performClick();
            CameraAddManualTest.idle(40);
        }
        for (int i = 0; i < 100 && !add.isFinishing(); i++) CameraAddManualTest.idle(1);
        assertEquals(before + 1, nas.cameras().size());
        String name = nas.cameras().get(before).getAsJsonObject().get("name").getAsString();
        shadowOf(main).receiveResult(wizard, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        CameraAddManualTest.idle(40);
        assertTrue(CameraListTest.texts(main.findViewById(R.id.container)).contains(name));
    }
}
