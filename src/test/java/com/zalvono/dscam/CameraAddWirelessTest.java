/*
 * Adds a Wi-Fi camera found over Bluetooth LE: a WifiCameraStandIn answers GATT, and the
 * NasStandIn reports minor version 2. cameraInReach prepares the Bluetooth shadows, permissions
 * and GATT hook, and advertise pushes the camera's scan result into every registered scan
 * callback. listed repeats that until the wizard shows the camera's serial. joinHome then picks
 * the row, the "Home" network and its password, which the camera receives, and waits for the
 * wireless page to finish. Results move between the separately built activities through
 * receiveResult, and the main wizard saves the camera on the NAS at the address it joined.
 */
package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.JsonObject;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamAddActivity;
import com.zalvono.dscam.camera.add.wireless.WifiNetworkConfigActivity;
import com.zalvono.dscam.cameraadd.CameraAddActivity;
import com.zalvono.svslib.bleconnector.BleScanner;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import stub.camera.WifiCameraStandIn;
import stub.nas.NasStandIn;

/** Wireless add: a camera found over Bluetooth is put on the Wi-Fi the user picks, then added through the wizard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class CameraAddWirelessTest {
    /**
     * The same address links the scan result to the GATT hook set on that device.
     */
    static final String CAMERA_MAC = "00:11:22:33:44:55";
    /**
     * The wizard's row shows this serial, so rows are found by it.
     */
    static final String CAMERA_SERIAL = "0000XJR000003";
    private NasStandIn nas;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
        // Wireless cameras need the NAS's 9.2.
        nas.data().getAsJsonObject("info").getAsJsonObject("version").addProperty("minor", "2");
    }

    @After
    public void stopNas() {
        CameraListTest.closeCameras();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    /**
     * A camera advertising over Bluetooth that answers GATT as the stand-in, with Bluetooth on and allowed;
     * activated with the account and password given, unless they are null. It joins the LAN at 127.0.0.3.
     */
    static WifiCameraStandIn cameraInReach(NasStandIn nas, String account, String password) throws ReflectiveOperationException {
        // onLan describes the camera after it joins Wi-Fi; it goes to the camera object with the
        // NAS's lanCameras array.
        JsonObject onLan = new JsonObject();
        onLan.addProperty("ip", "127.0.0.3");
        onLan.addProperty("port", 80);
        onLan.addProperty("vendor", "");
        onLan.addProperty("model", "CC400W");
        onLan.addProperty("serialNumber", CAMERA_SERIAL);
        // Activated only when an account is given, in which case the account and password are part
        // of its data.
        onLan.addProperty("blActivated", account != null);
        onLan.addProperty("blOverSSL", false);
        if (account != null) {
            onLan.addProperty("account", account);
            onLan.addProperty("password", password);
        }
        WifiCameraStandIn camera = new WifiCameraStandIn(CAMERA_SERIAL, onLan, nas.data().getAsJsonArray("lanCameras"));
        // A fresh process: the scanner singleton is not scanning for an earlier test's application.
        Field scanning = BleScanner.class.getDeclaredField("isScanning");
        scanning.setAccessible(true);
        scanning.set(null, false);
        Application app = RuntimeEnvironment.getApplication();
        // Grants the runtime permissions the scanner and the GATT connection need, and reports the
        // LE feature as present.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothManager manager = app.getSystemService(BluetoothManager.class);
        BluetoothAdapter adapter = manager.getAdapter();
        // The adapter must be on for a scan to start.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(CAMERA_MAC);
        // Runs when the app connects: the camera's services become discoverable, and the app's
        // GATT callback is wrapped by camera.answer. The device is then listed as connected before
        // the connection is reported.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            for (BluetoothGattService service : camera.services()) shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).setGattCallback(camera.answer(shadowOf(gatt).getGattCallback()));
            shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            shadowOf(gatt).notifyConnection(CAMERA_MAC);
        });
        return camera;
    }

    /** The camera advertises again: every running scan hears it. */
    static void advertise(WifiCameraStandIn camera) {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        ScanResult result = camera.advertisement(adapter.getRemoteDevice(CAMERA_MAC));
        // Every scan callback registered now receives the result; with no scan running, nothing is
        // delivered.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    @Test
    public void bluetoothCameraJoinsWifiAndCameraList() throws Exception {
        // Null account and password leave the camera not activated, so the wizard later asks for a
        // first account with a confirmed password.
        WifiCameraStandIn camera = cameraInReach(nas, null, null).sees("Office", "wpa-psk", -70, "other").sees("Home", "wpa-psk", -40, "homepass1");
        MainActivity main = CameraListTest.openCameras(nas).get();
        int before = nas.cameras().size();
        Intent wizard = CameraAddManualTest.addButton(main);
        CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, wizard).setup().get();
        add.findViewById(R.id.wireless_card).performClick();
        CameraAddManualTest.idle(5);
        // The wireless card starts SynoWifiCamAddActivity for a result, and the test builds it
        // from that intent.
        Intent wirelessIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        SynoWifiCamAddActivity wireless = Robolectric.buildActivity(SynoWifiCamAddActivity.class, wirelessIntent).setup().get();
        View row = listed(wireless, camera);
        // The search finds the camera by its vendor typed in lower case.
        SearchView search = wireless.findViewById(R.id.search_bar);
        // With submit false, the query only filters the list.
        search.setQuery("syn", false);
        CameraAddManualTest.idle(5);
        assertNotNull("camera hidden by the vendor search", CameraActionsTest.withText(wireless.findViewById(android.R.id.content), CAMERA_SERIAL));
        search.setQuery("", false);
        CameraAddManualTest.idle(5);
        // Clearing the query lists the cameras again, so the row is looked up afresh.
        row = CameraActionsTest.withText(wireless.findViewById(android.R.id.content), CAMERA_SERIAL);
        // The user picks one of the networks the camera sees and types its password.
        joinHome(wireless, row);
        // What the camera got over GATT under these keys is the picked network's name and
        // password.
        assertEquals("Home", camera.received.get("DA22"));
        assertEquals("homepass1", camera.received.get("DA23"));

        // Back in the wizard: the camera is tested on the NAS, given its first account and saved.
        shadowOf(add).receiveResult(wirelessIntent, shadowOf(wireless).getResultCode(), shadowOf(wireless).getResultIntent());
        // The wizard got the wireless page's result above; sixty rounds let it test the camera on
        // the NAS before the account fields are filled.
        CameraAddManualTest.idle(60);
        CameraAddManualTest.type(add.findViewById(R.id.camera_account), "admin");
        CameraAddManualTest.type(add.findViewById(R.id.camera_password), "Gx7kP2qLm9zT");
        // The confirmation repeats the password, as a first account needs.
        CameraAddManualTest.type(add.findViewById(R.id.confirm_camera_password), "Gx7kP2qLm9zT");
        for (int page = 0; page < 3 && !add.isFinishing(); page++) {
            add.findViewById(R.id.next_button).performClick();
            CameraAddManualTest.idle(40);
        }
        for (int i = 0; i < 100 && !add.isFinishing(); i++) CameraAddManualTest.idle(1);
        assertEquals(before + 1, nas.cameras().size());
        // The saved camera's host is the LAN address the camera joined at.
        assertEquals("127.0.0.3", nas.cameras().get(before).getAsJsonObject().get("host").getAsString());
    }

    @Test
    public void bluetoothCameraJoinsWifiAfterRotation() throws Exception {
        WifiCameraStandIn camera = cameraInReach(nas, null, null).sees("Home", "wpa-psk", -40, "homepass1");
        MainActivity main = CameraListTest.openCameras(nas).get();
        CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, CameraAddManualTest.addButton(main)).setup().get();
        add.findViewById(R.id.wireless_card).performClick();
        CameraAddManualTest.idle(5);
        Intent wirelessIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        // The wizard is rotated while it searches: the page shown then lists the camera and puts it on the Wi-Fi.
        SynoWifiCamAddActivity wireless = Robolectric.buildActivity(SynoWifiCamAddActivity.class, wirelessIntent).setup().recreate().get();
        // The row is sought on the instance recreate() returned, the one built after the simulated
        // rotation.
        View row = listed(wireless, camera);
        assertNotNull("camera not listed after the rotation", row);
        joinHome(wireless, row);
        assertEquals("Home", camera.received.get("DA22"));
        // The wireless page finishes once the camera has its network.
        assertTrue(wireless.isFinishing());
    }

    /** The wizard's row of the advertised camera, once the search lists it (null if it never does). */
    static View listed(SynoWifiCamAddActivity wireless, WifiCameraStandIn camera) throws Exception {
        View row = null;
        // Up to 100 rounds, each an advertisement followed by about 100 ms of idling; null if the
        // serial never shows.
        for (int i = 0; i < 100 && row == null; i++) {
            advertise(camera);
            CameraAddManualTest.idle(1);
            row = CameraActionsTest.withText(wireless.findViewById(android.R.id.content), CAMERA_SERIAL);
        }
        return row;
    }

    /** Picks the camera's row, then its network "Home" with the password homepass1, and waits for the wizard to close. */
    static void joinHome(SynoWifiCamAddActivity wireless, View row) throws Exception {
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // The click goes to the nearest ancestor with a click listener, which the loop above
        // climbs to.
        row.performClick();
        CameraAddManualTest.idle(5);
        wireless.findViewById(R.id.next_button).performClick();
        CameraAddManualTest.idle(60);
        PreferenceFragmentCompat select = null;
        // The last PreferenceFragmentCompat found is taken as the network list the next button
        // opened.
        for (Fragment f : wireless.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragmentCompat) select = (PreferenceFragmentCompat) f;
        }
        Preference home = null;
        // The network list fills from the camera's answers, so it is polled for up to 100 rounds.
        for (int i = 0; i < 100 && home == null; i++) {
            CameraAddManualTest.idle(1);
            home = CameraEditTest.titled(select.getPreferenceScreen(), "Home");
        }
        home.performClick();
        CameraAddManualTest.idle(5);
        Intent configIntent = shadowOf(wireless).getNextStartedActivityForResult().intent;
        WifiNetworkConfigActivity config = Robolectric.buildActivity(WifiNetworkConfigActivity.class, configIntent).setup().get();
        CameraAddManualTest.idle(5);
        ((PreferenceFragmentCompat) config.getSupportFragmentManager().getFragments().get(0))
                .findPreference("wifi_password").callChangeListener("homepass1");
        // The password reached only the page's change listener above; menu item 1 then confirms,
        // and the page sets its result.
        config.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(wireless).receiveResult(configIntent, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        // Up to 200 rounds, about 20 seconds, for the camera to join and the page to close.
        for (int i = 0; i < 200 && !wireless.isFinishing(); i++) CameraAddManualTest.idle(1);
    }
}
