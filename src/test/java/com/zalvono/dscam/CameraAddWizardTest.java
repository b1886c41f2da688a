package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.camera.add.wireless.SynoCamWifiQRCodeDisplayActivity;
import com.zalvono.dscam.camera.add.wireless.SynoCamWifiQRCodeGenerateActivity;
import com.zalvono.dscam.camera.add.wireless.SynoCamWifiQRCodeWelcomeActivity;
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamAddActivity;
import com.zalvono.dscam.cameraadd.CameraAddActivity;
import com.zalvono.dscam.cameraadd.CameraAddGeneralSettingsPreferenceFragment;
import com.zalvono.dscam.cameraedit.CamRecordingFileActivity;
import com.zalvono.dscam.models.SimpleSynoCamCandidate;
import com.zalvono.dscam.synocam.SynoCamModel;
import com.zalvono.svslib.synocamfinder.SynoCamFinder;
import com.zalvono.svslib.ui.preference.SVSButtonPreference;
import com.zalvono.svslib.ui.preference.SVSEditNumberPreference;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import stub.camera.QrWifiCameraStandIn;
import stub.nas.NasStandIn;

/** The add wizard from the camera list: cameras the NAS's search finds, selected, verified and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class CameraAddWizardTest {
    private NasStandIn nas;

    @Before
    public void startNas() {
        // Sends the app's log output to standard output, where it appears beside the test's own
        // output.
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        CameraListTest.closeCameras();
        nas.stop();
        // Koin refuses to start while a context is already running, so the next test's application
        // start needs the global context stopped here.
        DefaultContextExtKt.stopKoin();
    }

    /** Makes the LAN camera at 127.0.0.2 one of the app's own make, as the app names make, model and serial. */
    static String ownMakeOnLan(NasStandIn nas) {
        // The make comes from a throwaway candidate's getVendor, so the test follows whatever make
        // the app reports instead of a fixed string. Only the vendor is read, so the other
        // constructor arguments are left empty, zero or false.
        String make = new SimpleSynoCamCandidate("", 0, false, "", "", true, "", "").getVendor();
        JsonObject lan = nas.data().getAsJsonArray("lanCameras").get(0).getAsJsonObject();
        lan.addProperty("vendor", make);
        lan.addProperty("model", SynoCamModel.BC500.getModelName());
        // The serial is "0000", then the model's first serial identifier, then "000002", so it
        // carries the identifier the model list gives for this model.
        lan.addProperty("serialNumber", "0000" + SynoCamModel.BC500.getSerialNumIdentifierList().get(0) + "000002");
        // The make and model joined by one space form the label the wizard's result row shows,
        // which the test then looks for by text.
        return make + " " + SynoCamModel.BC500.getModelName();
    }

    /** A camera the search finds, verified and saved with the folder and rotation chosen, which its recording settings then show. */
    @Test
    public void searchedCameraJoinsCameraList() throws Exception {
        // Must come before the wizard opens, because the search reads the edited LAN camera.
        String shown = ownMakeOnLan(nas);
        MainActivity main = CameraListTest.openCameras(nas).get();
        int before = nas.cameras().size();
        // This intent is used both to build the wizard and, later, to match the wizard's result on
        // the main screen.
        Intent wizard = CameraAddManualTest.addButton(main);
        CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, wizard).setup().get();
        // The wired card starts the LAN search. The 100 idle steps give the search time to fill
        // the list.
        add.findViewById(R.id.wired_card).performClick();
        CameraAddManualTest.idle(100);
        // withText finds the label view. The click listener sits on an ancestor row, so the loop
        // walks up the parents to the first view that has one.
        View row = CameraActionsTest.withText(add.findViewById(android.R.id.content), shown);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        CameraAddManualTest.idle(5);
        // Next, with the camera selected, leads to the login page whose account and password
        // fields are filled below.
        add.findViewById(R.id.next_button).performClick();
        CameraAddManualTest.idle(60);
        CameraAddManualTest.type(add.findViewById(R.id.camera_account), "admin");
        CameraAddManualTest.type(add.findViewById(R.id.camera_password), "camera2");
        // Up to three next presses, stopping early once the wizard finishes. The settings are
        // applied on each pass, so it does not matter which press reaches the general settings
        // page.
        for (int page = 0; page < 3 && !add.isFinishing(); page++) {
            // The general settings: the "archive" folder, rotation after 7 days or 50 GB.
            for (Fragment step : add.getSupportFragmentManager().getFragments()) {
                for (Fragment settings : step.getChildFragmentManager().getFragments()) {
                    if (!(settings instanceof CameraAddGeneralSettingsPreferenceFragment)) continue;
                    PreferenceFragmentCompat form = (PreferenceFragmentCompat) settings;
                    // callChangeListener runs the form's change listener as if the user had picked
                    // the value. The folder path is passed as the value, while the page later
                    // shows "archive" as its entry.
                    form.findPreference("camera_folder").callChangeListener("/volume2/archive");
                    form.findPreference("camera_rotate_day").callChangeListener("7");
                    // A click toggles the switch. The test relies on it starting off, which the
                    // assertion on the recording page later confirms.
                    form.findPreference("camera_rotate_size_switch").performClick();
                    form.findPreference("camera_rotate_size").callChangeListener("50");
                }
            }
            add.findViewById(R.id.next_button).performClick();
            CameraAddManualTest.idle(40);
        }
        // Gives the wizard up to 100 more idle steps to finish saving.
        for (int i = 0; i < 100 && !add.isFinishing(); i++) CameraAddManualTest.idle(1);
        assertEquals(before + 1, nas.cameras().size());
        // The saved name is read back from the NAS and is not assumed, since the wizard chooses
        // it.
        String name = nas.cameras().get(before).getAsJsonObject().get("name").getAsString();
        // Delivers the wizard's result code and data to the main screen for the same intent, as
        // the system would when the wizard closes.
        shadowOf(main).receiveResult(wizard, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        CameraAddManualTest.idle(40);
        assertTrue(CameraListTest.texts(main.findViewById(R.id.container)).contains(name));
        // The new camera's recording settings page shows them.
        Intent settings = new Intent(main, CamRecordingFileActivity.class).putExtra("camId", nas.cameras().get(before).getAsJsonObject().get("id").getAsInt());
        CamRecordingFileActivity recording = Robolectric.buildActivity(CamRecordingFileActivity.class, settings).setup().get();
        // The page is put in once the camera is loaded from the NAS.
        for (int i = 0; i < 100 && recording.getSupportFragmentManager().getFragments().isEmpty(); i++) CameraAddManualTest.idle(1);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) recording.getSupportFragmentManager().getFragments().get(0);
        CameraAddManualTest.idle(40);
        // getEntry is the label shown for the selected value, so the path "/volume2/archive" shows
        // as "archive".
        assertEquals("archive", String.valueOf(((ListPreference) page.findPreference("camera_folder")).getEntry()));
        // The strings "7" and "50" given to the change listeners come back as the integers 7 and
        // 50.
        assertEquals(7, ((SVSEditNumberPreference) page.findPreference("camera_rotate_day")).getValue());
        assertTrue(((TwoStatePreference) page.findPreference("camera_rotate_size_switch")).isChecked());
        assertEquals(50, ((SVSEditNumberPreference) page.findPreference("camera_rotate_size")).getValue());
    }

    @Test
    public void wifiByQrCodeShowsCodeAndWaitsForCamera() throws Exception {
        String serial = "0000" + SynoCamModel.CC400W.getSerialNumIdentifierList().get(0) + "000005";
        QrWifiCameraStandIn camera = QrWifiCameraStandIn.start(serial, SynoCamModel.CC400W.getModelName(), "127.0.0.5");
        SynoCamFinder.Companion.setBroadcastAddress("127.0.0.1");
        SynoCamFinder.Companion.setDiscoveryPort(camera.port());
        // Bluetooth on and allowed, as the wizard asks: else its list is the Bluetooth hint alone.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Grants both Bluetooth permissions, declares Bluetooth LE support and turns the shadow
        // adapter on.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter()).setEnabled(true);
        MainActivity main = CameraListTest.openCameras(nas).get();
        CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, CameraAddManualTest.addButton(main)).setup().get();
        add.findViewById(R.id.wireless_card).performClick();
        // The wireless card starts its activity for a result. That intent builds the wireless page
        // and later matches the welcome page's result.
        Intent wirelessIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        SynoWifiCamAddActivity wireless = Robolectric.buildActivity(SynoWifiCamAddActivity.class, wirelessIntent).setup().get();
        CameraAddManualTest.idle(20);
        // Next stays disabled while no camera is selected.
        assertFalse(wireless.findViewById(R.id.next_button).isEnabled());
        // "Try another way", "Wi-Fi by QR code": the welcome page, its next button, the Wi-Fi form.
        CameraAddManualTest.clickLink(wireless.findViewById(R.id.footer_text));
        CameraActionsTest.chooseInMenu(wireless.getString(R.string.connect_wifi_by_qrcode));
        // Each page in the chain is started for a result, and every intent is kept so results can
        // be passed back in reverse order.
        Intent welcomeIntent = shadowOf(wireless).getNextStartedActivityForResult().intent;
        SynoCamWifiQRCodeWelcomeActivity welcome = Robolectric.buildActivity(SynoCamWifiQRCodeWelcomeActivity.class, welcomeIntent).setup().get();
        CameraActionsTest.withText(welcome.findViewById(android.R.id.content), welcome.getString(R.string.str_next)).performClick();
        Intent generateIntent = shadowOf(welcome).getNextStartedActivityForResult().intent;
        SynoCamWifiQRCodeGenerateActivity generate = Robolectric.buildActivity(SynoCamWifiQRCodeGenerateActivity.class, generateIntent).setup().get();
        CameraAddManualTest.idle(5);
        PreferenceFragmentCompat form = (PreferenceFragmentCompat) generate.getSupportFragmentManager().getFragments().get(0);
        form.findPreference("wifi_ssid").callChangeListener("Porch-WiFi");
        form.findPreference("wifi_password").callChangeListener("P0rchPass");
        ((SVSButtonPreference) form.findPreference("generate_qrcode")).getOnButtonClickListener().onClick(form.getListView());
        Intent displayIntent = shadowOf(generate).getNextStartedActivityForResult().intent;
        SynoCamWifiQRCodeDisplayActivity display = Robolectric.buildActivity(SynoCamWifiQRCodeDisplayActivity.class, displayIntent).setup().get();
        String qr = CameraEditTest.qrText(display.findViewById(R.id.qrcode));
        // The decoded QR code holds only the SSID and Key fields, both as typed on the form.
        assertEquals("{\"SSID\":\"Porch-WiFi\",\"Key\":\"P0rchPass\"}", qr);
        // The camera reads the code and joins; the page shows it, and done hands it to the wireless wizard, selected.
        camera.scan(qr);
        for (int i = 0; i < 100 && !CameraListTest.texts(display.findViewById(android.R.id.content)).toString().contains(serial); i++) CameraAddManualTest.idle(1);
        camera.stop();
        assertTrue(CameraListTest.texts(display.findViewById(android.R.id.content)).toString().contains(serial));
        // The display page's menu item with id 1 sets its result. The three receiveResult calls
        // then carry it back from display to generate, generate to welcome, and welcome to the
        // wireless page.
        display.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(generate).receiveResult(displayIntent, shadowOf(display).getResultCode(), shadowOf(display).getResultIntent());
        shadowOf(welcome).receiveResult(generateIntent, shadowOf(generate).getResultCode(), shadowOf(generate).getResultIntent());
        shadowOf(wireless).receiveResult(welcomeIntent, shadowOf(welcome).getResultCode(), shadowOf(welcome).getResultIntent());
        CameraAddManualTest.idle(20);
        assertTrue(wireless.findViewById(R.id.next_button).isEnabled());
        // The camera handed back is listed by serial on the wireless page, and the enabled next
        // button shows it is selected.
        assertTrue(CameraListTest.texts(wireless.findViewById(R.id.recycler_view)).contains(serial));
    }

    @Test
    public void wifiByQrCodePagesLeadOnAfterRotation() {
        // recreate rebuilds the welcome page as a rotation would, before its next button is
        // pressed.
        SynoCamWifiQRCodeWelcomeActivity welcome = Robolectric.buildActivity(SynoCamWifiQRCodeWelcomeActivity.class).setup().recreate().get();
        CameraActionsTest.withText(welcome.findViewById(android.R.id.content), welcome.getString(R.string.str_next)).performClick();
        Intent generateIntent = shadowOf(welcome).getNextStartedActivityForResult().intent;
        // A camera set up on the next page is handed back to the caller by the page now shown.
        shadowOf(welcome).receiveResult(generateIntent, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(welcome.isFinishing());
        // So it is by the Wi-Fi form, rotated too, when the QR code page hands a camera back.
        SynoCamWifiQRCodeGenerateActivity generate = Robolectric.buildActivity(SynoCamWifiQRCodeGenerateActivity.class, generateIntent).setup().recreate().get();
        PreferenceFragmentCompat form = (PreferenceFragmentCompat) generate.getSupportFragmentManager().getFragments().get(0);
        ((SVSButtonPreference) form.findPreference("generate_qrcode")).getOnButtonClickListener().onClick(form.getListView());
        Intent displayIntent = shadowOf(generate).getNextStartedActivityForResult().intent;
        shadowOf(generate).receiveResult(displayIntent, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(generate.isFinishing());
    }

    @Test
    public void wifiByQrCodePageFindsCameraAfterRotation() throws Exception {
        String serial = "0000" + SynoCamModel.CC400W.getSerialNumIdentifierList().get(0) + "000006";
        QrWifiCameraStandIn camera = QrWifiCameraStandIn.start(serial, SynoCamModel.CC400W.getModelName(), "127.0.0.6");
        SynoCamFinder.Companion.setBroadcastAddress("127.0.0.1");
        SynoCamFinder.Companion.setDiscoveryPort(camera.port());
        String qr = "{\"SSID\":\"Porch-WiFi\",\"Key\":\"P0rchPass\"}";
        // The display page is built directly with the QR content extra, skipping the pages before
        // it.
        Intent displayIntent = new Intent().putExtra(SynoCamWifiQRCodeDisplayActivity.QRCodeContent, qr);
        // Rebuilt before the scan, so the search started by the new instance is the one being
        // tested.
        SynoCamWifiQRCodeDisplayActivity display = Robolectric.buildActivity(SynoCamWifiQRCodeDisplayActivity.class, displayIntent).setup().recreate().get();
        // The page shown after the rotation still sees the camera that reads the code and joins.
        camera.scan(qr);
        // Polls up to 100 steps for the serial to appear on the rebuilt page.
        for (int i = 0; i < 100 && !CameraListTest.texts(display.findViewById(android.R.id.content)).toString().contains(serial); i++) CameraAddManualTest.idle(1);
        camera.stop();
        assertTrue(CameraListTest.texts(display.findViewById(android.R.id.content)).toString().contains(serial));
    }
}
