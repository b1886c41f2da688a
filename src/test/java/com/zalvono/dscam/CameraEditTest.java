package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import com.zalvono.dscam.cameraedit.CamAdjustActivity;
import com.zalvono.dscam.cameraedit.CamAuthActivity;
import com.zalvono.dscam.cameraedit.CamChangePasswordActivity;
import com.zalvono.dscam.cameraedit.CamDetectSettingsActivity;
import com.zalvono.dscam.cameraedit.CamEditConnectionActivity;
import com.zalvono.dscam.cameraedit.CamEditDefine;
import com.zalvono.dscam.cameraedit.CamEditNetworkActivity;
import com.zalvono.dscam.cameraedit.CamEditOverlayActivity;
import com.zalvono.dscam.cameraedit.CamEditVideoActivity;
import com.zalvono.dscam.cameraedit.detection.CamAudioDetectionActivity;
import com.zalvono.dscam.cameraedit.detection.CamTamperingDetectionActivity;
import com.zalvono.dscam.cameraedit.CamEditWifiActivity;
import com.zalvono.dscam.cameraedit.CamEditWifiConnectionActivity;
import com.zalvono.dscam.cameraedit.CamEditWifiConnectionBleAuthFragment;
import com.zalvono.dscam.cameraedit.CamIntrusionDetectionActivity;
import com.zalvono.dscam.cameraedit.CamPeopleVehicleDetectionActivity;
import com.zalvono.dscam.cameraedit.CamPeopleVehicleDetectionEditRegionActivity;
import com.zalvono.dscam.camera.add.wireless.SynoCamWifiQRCodeDisplayActivity;
import com.zalvono.dscam.camera.edit.wireless.SynoCamEditWifiQRCodeGenerateActivity;
import com.zalvono.dscam.synocam.SynoCamModel;
import com.zalvono.svslib.bleconnector.BleScanner;
import com.zalvono.svslib.synocamfinder.SynoCamFinder;
import com.zalvono.dscam.camera.add.wireless.WifiNetworkConfigActivity;
import com.zalvono.dscam.cameraedit.CamRecordingFileActivity;
import com.zalvono.dscam.cameraedit.CamStreamProfileActivity;
import com.zalvono.dscam.cameraedit.CamStreamProfileViewModel;
import com.zalvono.dscam.cameraedit.CamDeviceManagementActivity;
import com.zalvono.dscam.cameraedit.CamVideoFormatActivity;
import com.zalvono.dscam.models.AutoLoginManager;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.svslib.core.define.SVSDVADefine;
import com.zalvono.svslib.ui.preference.SVSButtonPreference;
import com.zalvono.svslib.ui.preference.SVSSliderPreference;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.camera.WifiCameraStandIn;
import stub.camera.QrWifiCameraStandIn;
import stub.nas.NasStandIn;

/** Camera edit: the camera's device management page renames the camera on the NAS. */
@RunWith(RobolectricTestRunner.class)
public class CameraEditTest {
    /**
     * Replaced for every test by startNas.
     */
    private NasStandIn nas;

    @Before
    public void startNas() {
        // Sends the app's log output to standard output, beside the test's own output.
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        nas.stop();
        // Stops the global Koin context after each test, so the next application start can start
        // it again.
        DefaultContextExtKt.stopKoin();
    }


    /** The device management page of camera 1, as the camera's more menu opens it, with its settings read. */
    private PreferenceFragmentCompat openDeviceManagement() throws Exception {
        // A non-null result from LoginTest.login is taken as a successful login with these
        // credentials.
        assertNotNull(LoginTest.login(nas, "admin", "admin123"));
        // The main screen fetches the camera list after login.
        AutoLoginManager.INSTANCE.fetchData();
        for (int i = 0; i < 100 && CameraDataManager.getInstance().getCameraById(1) == null; i++) LicenseListTest.idle(1);

        // As the camera's more menu opens it: the camera id as "camId".
        return openPage(CamDeviceManagementActivity.class, 1);
    }

    /** A camera's edit page, as the app opens it with the camera id as "camId", with its settings read. */
    private static PreferenceFragmentCompat openPage(Class<? extends FragmentActivity> type, int camId) throws Exception {
        // The intent names the application as its context, because no activity is open yet.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("camId", camId);
        // setup creates, starts and resumes the activity. The 40 idle steps let it read its
        // settings from the NAS.
        FragmentActivity page = Robolectric.buildActivity(type, edit).setup().get();
        LicenseListTest.idle(40);
        // Relies on the page's first fragment being its preference form. A page with another first
        // fragment would fail this cast.
        return (PreferenceFragmentCompat) page.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void renameSavesNewNameOnNas() throws Exception {
        PreferenceFragmentCompat fragment = openDeviceManagement();
        Preference name = fragment.findPreference("camera_name");
        assertEquals("Front Door", name.getSummary().toString());
        assertEquals("1.0.0-100", fragment.findPreference("version").getSummary().toString());

        // The click opens an edit dialog. Its field is found by the UI library's edit_text id, and
        // the positive button confirms.
        name.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.zalvono.svslib.ui.R.id.edit_text)).setText("Porch");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LicenseListTest.idle(40);
        assertEquals("Porch", nas.camera(1).get("name").getAsString());
    }

    @Test
    public void passwordIpAndReboot() throws Exception {
        PreferenceFragmentCompat fragment = openDeviceManagement();
        fragment.findPreference("change_password").performClick();
        Intent intent = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        CamChangePasswordActivity change = Robolectric.buildActivity(CamChangePasswordActivity.class, intent).setup().get();
        CameraAddManualTest.type(change.findViewById(R.id.camera_old_password), "Camera1pass");
        // Too short for the app's rules: refused before any request.
        CameraAddManualTest.type(change.findViewById(R.id.camera_password), "ab1");
        CameraAddManualTest.type(change.findViewById(R.id.confirm_camera_password), "ab1");
        change.onOptionsItemSelected(new RoboMenuItem(1));
        LicenseListTest.idle(20);
        assertEquals("Camera1pass", nas.camera(1).get("password").getAsString());
        // Dismisses the error dialog before the second try, so getLatestDialog later refers to a
        // new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        CameraAddManualTest.type(change.findViewById(R.id.camera_password), "Gx7kP2qLm9zT");
        CameraAddManualTest.type(change.findViewById(R.id.confirm_camera_password), "Gx7kP2qLm9zT");
        change.onOptionsItemSelected(new RoboMenuItem(1));
        LicenseListTest.idle(40);
        assertTrue(change.isFinishing());
        assertEquals("Gx7kP2qLm9zT", nas.camera(1).get("password").getAsString());

        // A gateway outside the camera's subnet is refused by the form; a fitting one changes the camera's IP.
        fragment.findPreference("ip_address").performClick();
        CamEditNetworkActivity network = Robolectric.buildActivity(CamEditNetworkActivity.class,
                shadowOf(fragment.requireActivity()).getNextStartedActivity()).setup().get();
        LicenseListTest.idle(20);
        List<View> edits = new ArrayList<>();
        // Collects the page's EditTexts in view-tree order, and the array below fills them by
        // index. The checks show index 0 becomes the host and index 2 is the gateway being
        // validated.
        CameraAddManualTest.views(network.getWindow().getDecorView(), EditText.class, edits);
        String[] fields = {"127.0.0.9", "255.255.255.0", "10.0.0.1", "127.0.0.1", "127.0.0.1"};
        for (int i = 0; i < fields.length; i++) ((EditText) edits.get(i)).setText(fields[i]);
        network.onOptionsItemSelected(new RoboMenuItem(1));
        LicenseListTest.idle(20);
        assertEquals("127.0.0.1", nas.camera(1).get("host").getAsString());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) edits.get(2)).setText("127.0.0.1");
        network.onOptionsItemSelected(new RoboMenuItem(1));
        LicenseListTest.idle(40);
        assertEquals("127.0.0.9", nas.camera(1).get("host").getAsString());

        // Reboot asks first; confirmed, the NAS restarts the camera.
        ((SVSButtonPreference) fragment.findPreference("restart_button")).getOnButtonClickListener().onClick(fragment.getListView());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LicenseListTest.idle(40);
        assertEquals(1, nas.camera(1).get("restarts").getAsInt());
    }

    @Test
    public void ipChangeRefusedByCameraKeepsPageOpen() throws Exception {
        PreferenceFragmentCompat fragment = openDeviceManagement();
        // Registered before the network page opens. Every SetMiscSetting call then fails with an
        // API error 400.
        nas.on("SYNO.SurveillanceStation.Camera.Synocam", "SetMiscSetting", call -> { throw new NasStandIn.ApiError(400); });
        fragment.findPreference("ip_address").performClick();
        CamEditNetworkActivity network = Robolectric.buildActivity(CamEditNetworkActivity.class,
                shadowOf(fragment.requireActivity()).getNextStartedActivity()).setup().get();
        LicenseListTest.idle(20);
        List<View> edits = new ArrayList<>();
        CameraAddManualTest.views(network.getWindow().getDecorView(), EditText.class, edits);
        // This time the gateway fits the subnet, so the refusal can only come from the NAS.
        String[] fields = {"127.0.0.9", "255.255.255.0", "127.0.0.1", "127.0.0.1", "127.0.0.1"};
        for (int i = 0; i < fields.length; i++) ((EditText) edits.get(i)).setText(fields[i]);
        network.onOptionsItemSelected(new RoboMenuItem(1));
        LicenseListTest.idle(40);
        // The camera kept its address: the page stays with the edits and says so.
        assertEquals("127.0.0.1", nas.camera(1).get("host").getAsString());
        assertFalse(network.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // A malformed address is named as a bad IP address once the field is left.
        edits.get(0).requestFocus();
        ((EditText) edits.get(0)).setText("127.0.0");
        edits.get(1).requestFocus();
        View field = edits.get(0);
        while (!(field instanceof TextInputLayout)) field = (View) field.getParent();
        assertEquals("Error ip format", String.valueOf(((TextInputLayout) field).getError()));
    }

    @Test
    public void videoFormatTurnsSoundOff() throws Exception {
        openDeviceManagement();
        // openDeviceManagement is called only for the login and camera data; the video format page
        // is opened separately for camera 3.
        PreferenceFragmentCompat fragment = openPage(CamVideoFormatActivity.class, 3);
        TwoStatePreference audio = fragment.findPreference("has_audio");
        assertTrue(audio.isChecked());
        audio.performClick();
        LicenseListTest.idle(40);
        // The sound setting is stored under additional, then video, then hasAudio in camera 3's
        // JSON.
        assertFalse(nas.camera(3).getAsJsonObject("additional").getAsJsonObject("video").get("hasAudio").getAsBoolean());
    }

    @Test
    public void videoFormatSoundRefusedByNasSaysSo() throws Exception {
        // Registered before the page opens, so the save triggered by the switch click is the call
        // that fails.
        nas.on("SYNO.SurveillanceStation.Camera.Synocam", "SetVideoSetting", call -> { throw new NasStandIn.ApiError(400); });
        openDeviceManagement();
        PreferenceFragmentCompat fragment = openPage(CamVideoFormatActivity.class, 3);
        ((TwoStatePreference) fragment.findPreference("has_audio")).performClick();
        LicenseListTest.idle(40);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoFormatResumesAfterItsCameraIsDeleted() throws Exception {
        openDeviceManagement();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamVideoFormatActivity.class).putExtra("camId", 3);
        // The controller is kept, so the page can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<CamVideoFormatActivity> page = Robolectric.buildActivity(CamVideoFormatActivity.class, edit).setup();
        LicenseListTest.idle(40);
        // Another client deletes the camera while the page is in the background; on return the loading dialog goes.
        nas.cameras().remove(nas.camera(3));
        // Pausing and then resuming makes the page go through its return path with the camera
        // gone.
        page.pause().resume();
        LicenseListTest.idle(40);
        // The loading dialog opened on resume must be closed even though the camera no longer
        // exists.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoCodecChangedOnNas() throws Exception {
        // Camera 3 can also stream H.265 (its H.264 modes).
        com.google.gson.JsonArray codecs = nas.camera(3).getAsJsonObject("capability").getAsJsonObject("camCap").getAsJsonArray("videoCapList");
        // The first capability entry is deep-copied, so both entries carry the same modes. The
        // copy differs only in vt, set to 6, and the page shows it as a second codec.
        codecs.add(codecs.get(0).deepCopy());
        codecs.get(1).getAsJsonObject().addProperty("vt", 6);
        openDeviceManagement();
        PreferenceFragmentCompat fragment = openPage(CamVideoFormatActivity.class, 3);
        androidx.preference.ListPreference codec = fragment.findPreference("video_format");
        // Two capability entries give two entries in the codec list, with H.264 selected.
        assertEquals("H.264", codec.getValue());
        assertEquals(2, codec.getEntries().length);
        codec.callChangeListener("H.265");
        LicenseListTest.idle(40);
        assertEquals("H.265", nas.camera(3).getAsJsonObject("additional").getAsJsonObject("video").get("videoCodec").getAsString());
    }

    @Test
    public void videoModeChangedOnNas() throws Exception {
        // The NAS's list of the maker's models gives camera 3's model two video modes.
        nas.data().add("synocamModels", com.google.gson.JsonParser.parseString(
                "[{\"model\":\"PTZ-300\",\"productCodes\":\"\",\"aspectRatioFovs\":[\"16:9\",\"4:3\"]}]"));
        openDeviceManagement();
        PreferenceFragmentCompat fragment = openPage(CamVideoFormatActivity.class, 3);
        androidx.preference.ListPreference mode = fragment.findPreference("video_mode");
        assertTrue(mode.isVisible());
        assertEquals(2, mode.getEntries().length);
        mode.callChangeListener("4:3");
        LicenseListTest.idle(40);
        // The change is saved as camFov on the NAS, and the preference itself now shows the new
        // value too.
        assertEquals("4:3", nas.camera(3).get("camFov").getAsString());
        assertEquals("4:3", mode.getValue());
    }

    @Test
    public void imageFlipAndPrivacyMaskSavedOnNas() throws Exception {
        openDeviceManagement();
        // Built directly because the flip control is a plain view on this page, outside any
        // preference fragment.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamAdjustActivity.class).putExtra("camId", 1);
        FragmentActivity page = Robolectric.buildActivity(CamAdjustActivity.class, edit).setup().get();
        LicenseListTest.idle(40);
        page.findViewById(R.id.cam_flip).performClick();
        LicenseListTest.idle(40);
        assertTrue(nas.camera(1).get("vdoFlip").getAsBoolean());
        // Switching the privacy mask on saves it (with a default region).
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) page.getSupportFragmentManager().getFragments().get(0);
        // The privacy mask switch is in the page's first fragment, and its click saves the mask.
        fragment.findPreference("cam_privacy_mask_enable").performClick();
        LicenseListTest.idle(40);
        assertTrue(nas.camera(1).get("privacyMaskEnabled").getAsBoolean());
    }

    @Test
    public void motionAndIntrusionDetectionOffOnNas() throws Exception {
        openDeviceManagement();
        PreferenceFragmentCompat fragment = openPage(CamDetectSettingsActivity.class, 1);
        TwoStatePreference motion = fragment.findPreference("motion_detection");
        TwoStatePreference intrusion = fragment.findPreference("intrusion_detection");
        assertTrue(motion.isChecked() && intrusion.isChecked());
        // The rows' own switches, as the user taps them.
        for (int i = 0; i < fragment.getListView().getChildCount(); i++) {
            View row = fragment.getListView().getChildAt(i);
            List<View> titles = new ArrayList<>();
            CameraAddManualTest.views(row, TextView.class, titles);
            // A row without a TextView gets an empty title, which matches neither preference.
            CharSequence title = titles.isEmpty() ? "" : ((TextView) titles.get(0)).getText();
            // The row's own switch widget is clicked, as a user's tap would be, in place of
            // calling performClick on the preference.
            if (title.equals(motion.getTitle()) || title.equals(intrusion.getTitle())) row.findViewById(android.R.id.switch_widget).performClick();
        }
        LicenseListTest.idle(40);
        JsonObject md = nas.data().getAsJsonObject("detection").getAsJsonObject("cameras").getAsJsonObject("1").getAsJsonObject("mdParam");
        assertEquals(CamEditDefine.DetectionSource.DISABLE.getValue(), md.get("source").getAsInt());
        assertFalse(nas.data().getAsJsonArray("ivaTasks").get(0).getAsJsonObject().get("enable").getAsBoolean());
    }

    @Test
    public void peopleVehicleExcludedRegionSavedOnNas() throws Exception {
        // Camera 1's people and vehicle detection task on the NAS.
        JsonObject task = nas.data().getAsJsonObject("ivaTaskDefaults").deepCopy();
        task.addProperty("id", 2);
        task.addProperty("camera_id", 1);
        task.addProperty("analyze_type", SVSDVADefine.DVAAnalyzeType.OBJECT_DETECTION.getValue());
        nas.data().getAsJsonArray("ivaTasks").add(task);
        openDeviceManagement();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamPeopleVehicleDetectionActivity.class).putExtra("camId", 1);
        CamPeopleVehicleDetectionActivity page = Robolectric.buildActivity(CamPeopleVehicleDetectionActivity.class, edit).setup().get();
        LicenseListTest.idle(40);
        // Edit zone: the region type becomes "excluded", and back hands the regions to the page, which saves them.
        page.findViewById(R.id.edit_button).performClick();
        // The edit button starts the region editor for a result. Its intent is kept to hand the
        // result back.
        Intent zoneIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        CamPeopleVehicleDetectionEditRegionActivity zones = Robolectric.buildActivity(CamPeopleVehicleDetectionEditRegionActivity.class, zoneIntent).setup().get();
        LicenseListTest.idle(20);
        zones.findViewById(R.id.region_type).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Home on the region editor sets its result. That result is passed to the detection page,
        // and the page's menu item with id 1 saves.
        zones.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(page).receiveResult(zoneIntent, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
        page.onOptionsItemSelected(new RoboMenuItem(1));
        LicenseListTest.idle(40);
        assertEquals(1, task.get("region_type").getAsInt());
        // The saved task holds three regions.
        assertEquals(3, task.getAsJsonArray("det_region").size());
    }

    @Test
    public void intrusionDetectionRefusedByNasKeepsPageOpen() throws Exception {
        openDeviceManagement();
        // Registered after login but before the page opens, so only the page's SaveTask calls
        // fail.
        nas.on("SYNO.SurveillanceStation.IVA", "SaveTask", call -> { throw new NasStandIn.ApiError(400); });
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamIntrusionDetectionActivity.class).putExtra("camId", 1);
        CamIntrusionDetectionActivity page = Robolectric.buildActivity(CamIntrusionDetectionActivity.class, edit).setup().get();
        LicenseListTest.idle(40);
        ((PreferenceFragmentCompat) page.getSupportFragmentManager().getFragments().get(0)).findPreference("enable_switch_direction").callChangeListener(true);
        page.onOptionsItemSelected(new RoboMenuItem(1));
        LicenseListTest.idle(40);
        // The NAS kept its task: the page stays with the edits and says so.
        assertFalse(page.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lightHdrSavedOnNas() throws Exception {
        openDeviceManagement();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamEditVideoActivity.class).putExtra("camId", 1);
        FragmentActivity page = Robolectric.buildActivity(CamEditVideoActivity.class, edit).setup().get();
        LicenseListTest.idle(40);
        // The light tab puts the light settings into the video fragment's child fragment manager
        // under the tag "LIGHT".
        page.findViewById(R.id.light_editing).performClick();
        LicenseListTest.idle(20);
        androidx.fragment.app.Fragment video = page.getSupportFragmentManager().getFragments().get(0);
        PreferenceFragmentCompat light = (PreferenceFragmentCompat) video.getChildFragmentManager().findFragmentByTag("LIGHT");
        TwoStatePreference hdr = light.findPreference("hdr");
        // HDR starts off for camera 1. One click turns it on, and the result is saved as
        // blHDREnabled.
        assertFalse(hdr.isChecked());
        hdr.performClick();
        LicenseListTest.idle(40);
        assertTrue(nas.camera(1).get("blHDREnabled").getAsBoolean());
    }

    @Test
    public void colourTabReachableAfterRotationOnLightPage() throws Exception {
        openDeviceManagement();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamEditVideoActivity.class).putExtra("camId", 1);
        // The controller is kept, so the activity can be recreated while the light page shows.
        org.robolectric.android.controller.ActivityController<CamEditVideoActivity> controller =
                Robolectric.buildActivity(CamEditVideoActivity.class, edit).setup();
        LicenseListTest.idle(40);
        controller.get().findViewById(R.id.light_editing).performClick();
        LicenseListTest.idle(20);
        // The screen turns while the light page shows; the colour tab then leads back to the colour page.
        controller.recreate();
        LicenseListTest.idle(40);
        controller.get().findViewById(R.id.color_editing).performClick();
        LicenseListTest.idle(20);
        androidx.fragment.app.Fragment video = controller.get().getSupportFragmentManager().getFragments().get(0);
        // The colour tab of the rebuilt page puts the "COLOR" fragment back into the video
        // fragment's child manager.
        assertNotNull(video.getChildFragmentManager().findFragmentByTag("COLOR"));
    }

    @Test
    public void audioDetectionLevelSavedOnNas() throws Exception {
        openDeviceManagement();
        PreferenceFragmentCompat fragment = openPage(CamAudioDetectionActivity.class, 1);
        SVSSliderPreference level = fragment.findPreference("detection_threshold");
        // The threshold starts at 50. Calling the change listener with 80 saves it as
        // adParam.level for camera 1.
        assertEquals(50, level.getValue());
        level.callChangeListener(80);
        LicenseListTest.idle(40);
        JsonObject ad = nas.data().getAsJsonObject("detection").getAsJsonObject("cameras").getAsJsonObject("1").getAsJsonObject("adParam");
        assertEquals(80, ad.get("level").getAsInt());
    }

    @Test
    public void tamperingSensitivitySavedOnNas() throws Exception {
        openDeviceManagement();
        PreferenceFragmentCompat fragment = openPage(CamTamperingDetectionActivity.class, 1);
        SVSSliderPreference sensitivity = fragment.findPreference("detection_sensitivity");
        // The sensitivity starts at 50. Calling the change listener with 20 saves it as
        // tdParam.sensitivity.
        assertEquals(50, sensitivity.getValue());
        sensitivity.callChangeListener(20);
        LicenseListTest.idle(40);
        JsonObject td = nas.data().getAsJsonObject("detection").getAsJsonObject("cameras").getAsJsonObject("1").getAsJsonObject("tdParam");
        assertEquals(20, td.get("sensitivity").getAsInt());
    }

    @Test
    public void recordingRotationByDayOffOnNas() throws Exception {
        openDeviceManagement();
        PreferenceFragmentCompat fragment = openPage(CamRecordingFileActivity.class, 1);
        TwoStatePreference byDay = fragment.findPreference("camera_rotate_day_switch");
        // Rotation by day starts on. One click turns it off.
        assertTrue(byDay.isChecked());
        byDay.performClick();
        LicenseListTest.idle(40);
        assertFalse(nas.camera(1).get("enableRecordingKeepDays").getAsBoolean());
        // Turning rotation off keeps the stored day count of 30.
        assertEquals(30, nas.camera(1).get("recordingKeepDays").getAsInt());
    }

    @Test
    public void recordingSettingsKeptWhenTheirReadFails() throws Exception {
        openDeviceManagement();
        // Registered after login, so camera 1 is known, but the page's own read of the camera
        // fails.
        nas.on("SYNO.SurveillanceStation.Camera", "GetInfo", call -> { throw new NasStandIn.ApiError(400); });
        PreferenceFragmentCompat fragment = openPage(CamRecordingFileActivity.class, 1);
        fragment.findPreference("camera_rotate_day_switch").performClick();
        LicenseListTest.idle(40);
        // Unread settings are not saved over the camera's own.
        assertEquals(5, nas.camera(1).get("preRecordTime").getAsInt());
        assertEquals(30, nas.camera(1).get("recordingKeepDays").getAsInt());
        assertEquals("/volume1/surveillance", nas.camera(1).get("recordSharePath").getAsString());
    }

    @Test
    public void reauthenticateSavesCredentialsOnNas() throws Exception {
        openDeviceManagement();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamAuthActivity.class).putExtra("camId", 1);
        CamAuthActivity page = Robolectric.buildActivity(CamAuthActivity.class, edit).setup().get();
        LicenseListTest.idle(20);
        List<View> edits = new ArrayList<>();
        // The first two EditTexts in tree order are the account and the password.
        CameraAddManualTest.views(page.getWindow().getDecorView(), EditText.class, edits);
        ((EditText) edits.get(0)).setText("operator");
        ((EditText) edits.get(1)).setText("Op3ratorPass");
        page.onOptionsItemSelected(new RoboMenuItem(1));
        // Polls up to 150 steps for the page to finish, which it does once the credentials are
        // saved.
        for (int i = 0; i < 150 && !page.isFinishing(); i++) LicenseListTest.idle(1);
        assertEquals("operator", nas.camera(1).get("userName").getAsString());
        assertEquals("Op3ratorPass", nas.camera(1).get("password").getAsString());
    }

    @Test
    public void connectionSavesNewHostOnNas() throws Exception {
        openDeviceManagement();
        // Camera 2's connection page. Its first EditText holds the host.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamEditConnectionActivity.class).putExtra("camId", 2);
        CamEditConnectionActivity page = Robolectric.buildActivity(CamEditConnectionActivity.class, edit).setup().get();
        LicenseListTest.idle(20);
        List<View> edits = new ArrayList<>();
        CameraAddManualTest.views(page.getWindow().getDecorView(), EditText.class, edits);
        ((EditText) edits.get(0)).setText("127.0.0.7");
        page.onOptionsItemSelected(new RoboMenuItem(1));
        LicenseListTest.idle(40);
        assertEquals("127.0.0.7", nas.camera(2).get("host").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void connectionKeepsRtspPortOffWhenStatusReadFails() throws Exception {
        nas.camera(2).addProperty("customizedMediaPortEnabled", false);
        openDeviceManagement();
        // The status read fails after login, so the page keeps only what it loaded for camera 2.
        nas.on("SYNO.SurveillanceStation.Camera", "GetInfo", call -> { throw new NasStandIn.ApiError(400); });
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamEditConnectionActivity.class).putExtra("camId", 2);
        CamEditConnectionActivity page = Robolectric.buildActivity(CamEditConnectionActivity.class, edit).setup().get();
        LicenseListTest.idle(20);
        List<View> edits = new ArrayList<>();
        CameraAddManualTest.views(page.getWindow().getDecorView(), EditText.class, edits);
        ((EditText) edits.get(0)).setText("127.0.0.7");
        page.onOptionsItemSelected(new RoboMenuItem(1));
        LicenseListTest.idle(40);
        // Only the host was changed: the RTSP port stays the default one.
        assertEquals("127.0.0.7", nas.camera(2).get("host").getAsString());
        // Only the host changed. The customized port flag is still false on the NAS.
        assertFalse(nas.camera(2).get("customizedMediaPortEnabled").getAsBoolean());
    }

    @Test
    public void connectionLeadsToWifiPagesAfterRotation() throws Exception {
        // Camera 2 is given model CC400W, and the click below expects the connection page to offer
        // its "wifi" entry for it.
        nas.camera(2).getAsJsonObject("additional").getAsJsonObject("device").addProperty("model", "CC400W");
        openDeviceManagement();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamEditConnectionActivity.class).putExtra("camId", 2);
        org.robolectric.android.controller.ActivityController<CamEditConnectionActivity> controller =
                Robolectric.buildActivity(CamEditConnectionActivity.class, edit).setup();
        LicenseListTest.idle(20);
        // The page is recreated before the entry is clicked, so the rebuilt instance starts the
        // Wi-Fi pages and receives their result.
        CamEditConnectionActivity page = controller.recreate().get();
        LicenseListTest.idle(20);
        ((PreferenceFragmentCompat) page.getSupportFragmentManager().findFragmentById(R.id.container)).findPreference("wifi").performClick();
        Intent wifi = shadowOf(page).getNextStartedActivityForResult().intent;
        // The Wi-Fi pages done, the page now shown closes.
        shadowOf(page).receiveResult(wifi, android.app.Activity.RESULT_OK, new Intent());
        assertTrue(page.isFinishing());
    }

    @Test
    public void overlayTextSavedOnNas() throws Exception {
        openDeviceManagement();
        PreferenceFragmentCompat fragment = openPage(CamEditOverlayActivity.class, 1);
        // The description switch is turned on first, then the text is edited in its dialog.
        fragment.findPreference("show_description").performClick();
        LicenseListTest.idle(20);
        fragment.findPreference("description_text").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.zalvono.svslib.ui.R.id.edit_text)).setText("Gate A");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LicenseListTest.idle(40);
        // The overlay text is stored as osdText on camera 1.
        assertEquals("Gate A", nas.camera(1).get("osdText").getAsString());
    }

    /** The first view of the given id in the page's rows. */
    private static View row(PreferenceFragmentCompat fragment, int id) {
        // Looks through only the rows the list has laid out. It returns the first view with the id
        // in row order, or null when no shown row has it.
        for (int i = 0; i < fragment.getListView().getChildCount(); i++) {
            View view = fragment.getListView().getChildAt(i).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    /** The intent with which camera 3's high-quality stream card on the video format page opens its profile. */
    private Intent streamProfileIntent() throws Exception {
        // Lifecycle's shared view model factory keeps an earlier test's application, which the format page's view model starts pages from.
        java.lang.reflect.Field shared = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
        shared.setAccessible(true);
        shared.set(null, null);
        openDeviceManagement();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamVideoFormatActivity.class).putExtra("camId", 3);
        FragmentActivity format = Robolectric.buildActivity(CamVideoFormatActivity.class, edit).setup().get();
        LicenseListTest.idle(40);
        // The high-quality stream card's edit button opens its profile, once the camera's streams are read.
        Intent profile = null;
        // Each pass clicks the edit button of the first row that has one, takes the next activity
        // the application started, and idles one step. It stops once an intent carries
        // "streamProfile", or after 100 passes.
        for (int i = 0; i < 100 && (profile == null || !profile.hasExtra("streamProfile")); i++, LicenseListTest.idle(1)) {
            row((PreferenceFragmentCompat) format.getSupportFragmentManager().getFragments().get(0), com.zalvono.svslib.ui.R.id.edit_button).performClick();
            profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // If all 100 passes run out, the intent returned may be null or may lack the profile
        // extra.
        return profile;
    }

    /** Camera 3's high-quality stream profile, opened from its card on the video format page, with constant bitrate chosen. */
    private CamStreamProfileActivity streamProfileSetToConstantBitrate() throws Exception {
        // The profile page is built from the intent the card started, so it loads camera 3's
        // high-quality stream.
        Intent profile = streamProfileIntent();
        CamStreamProfileActivity page = Robolectric.buildActivity(CamStreamProfileActivity.class, profile).setup().get();
        LicenseListTest.idle(20);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) page.getSupportFragmentManager().getFragments().get(0);
        ((ViewGroup) row(fragment, com.zalvono.svslib.ui.R.id.container)).getChildAt(1).performClick();
        return page;
    }

    @Test
    public void streamProfileConstantBitrateSavedOnNas() throws Exception {
        CamStreamProfileActivity page = streamProfileSetToConstantBitrate();
        page.onOptionsItemSelected(new RoboMenuItem(1));
        LicenseListTest.idle(40);
        // The high-quality stream is the first entry of camera 3's stmInfo on the NAS.
        JsonObject stream = nas.camera(3).getAsJsonArray("stmInfo").get(0).getAsJsonObject();
        assertEquals(CamEditDefine.BitrateControlMode.CONSTANT.getType(), stream.get("bitrateCtrl").getAsInt());
        // The quality is stored as the string "4352".
        assertEquals("4352", stream.get("quality").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void streamProfileRefusedByNasKeepsPageOpen() throws Exception {
        CamStreamProfileActivity page = streamProfileSetToConstantBitrate();
        // Registered after the profile page has loaded, so only the save fails.
        nas.on("SYNO.SurveillanceStation.Camera.Synocam", "SetVideoSetting", call -> { throw new NasStandIn.ApiError(400); });
        page.onOptionsItemSelected(new RoboMenuItem(1));
        LicenseListTest.idle(40);
        // The camera kept its profile: the page stays with the edits and says so.
        assertFalse(page.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void streamProfileWithoutImageQualitiesLoadsItsStream() throws Exception {
        // Camera 3's high-quality stream lists no image qualities, which the format page passes on as JSON null.
        nas.camera(3).getAsJsonObject("capability").getAsJsonObject("camCap").getAsJsonArray("videoCapList").get(0).getAsJsonObject()
                .getAsJsonArray("videoModes").get(0).getAsJsonObject().getAsJsonArray("streams").get(0).getAsJsonObject()
                .add("vbrQuality", new com.google.gson.JsonArray());
        // The view model is built directly with the application, outside any activity. loadCam
        // gets only the intent, with null for the other two arguments.
        CamStreamProfileViewModel model = new CamStreamProfileViewModel(RuntimeEnvironment.getApplication());
        model.loadCam(null, streamProfileIntent(), null);
        // The resolutions still load, and the image quality list stays empty instead of failing.
        assertEquals(List.of("1280x720", "1920x1080"), model.getResolutionList());
        assertTrue(model.getImageQualityList().isEmpty());
    }

    /** The preference of the given title in the group or its sub-groups. */
    static Preference titled(PreferenceGroup group, String title) {
        // Searches depth first in preference order, checking each preference before its children.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            // Titles are compared as text, and a null title becomes the string "null". The first
            // match found is returned, or null when there is none.
            if (title.contentEquals(String.valueOf(pref.getTitle()))) return pref;
            Preference found = pref instanceof PreferenceGroup ? titled((PreferenceGroup) pref, title) : null;
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void wifiEditMovesCameraToOtherNetworkOnNas() throws Exception {
        openDeviceManagement();
        // CAM_WIFI carries the network the camera is on now. The test then moves it to
        // "Shed-WiFi".
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamEditWifiActivity.class)
                .putExtra("camId", 2).putExtra(CamEditWifiActivity.CAM_WIFI, "Garage-WiFi");
        CamEditWifiActivity page = Robolectric.buildActivity(CamEditWifiActivity.class, edit).setup().get();
        LicenseListTest.idle(40);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) page.getSupportFragmentManager().getFragments().get(0);
        // Clicking the network row starts the network config page for a result.
        titled(fragment.getPreferenceScreen(), "Shed-WiFi").performClick();
        LicenseListTest.idle(5);
        Intent config = shadowOf(page).getNextStartedActivityForResult().intent;
        WifiNetworkConfigActivity network = Robolectric.buildActivity(WifiNetworkConfigActivity.class, config).setup().get();
        LicenseListTest.idle(10);
        ((PreferenceFragmentCompat) network.getSupportFragmentManager().getFragments().get(0))
                .findPreference("wifi_password").callChangeListener("Sh3dPass99");
        // The config page's menu item with id 1 sets its result. That result is handed to the
        // Wi-Fi page, which then saves the new network on the NAS and finishes.
        network.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(page).receiveResult(config, shadowOf(network).getResultCode(), shadowOf(network).getResultIntent());
        LicenseListTest.idle(40);
        assertEquals("Shed-WiFi", nas.camera(2).get("wifiSSID").getAsString());
        assertTrue(page.isFinishing());
    }

    /** The wireless camera's connection page finds it over Bluetooth, takes its login and moves it to another network; the NAS holds its new address. */
    @Test
    public void wifiConnectionOverBluetoothMovesCameraOnNas() throws Exception {
        nas.camera(2).addProperty("serialNumber", CameraAddWirelessTest.CAMERA_SERIAL);
        nas.camera(2).getAsJsonObject("additional").getAsJsonObject("device").addProperty("model", "CC400W");
        WifiCameraStandIn camera = CameraAddWirelessTest.cameraInReach(nas, "admin", "Camera2pass").sees("Shed-WiFi", "wpa-psk", -60, "Sh3dPass99");
        openDeviceManagement();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamEditWifiConnectionActivity.class).putExtra("camId", 2);
        CamEditWifiConnectionActivity page = Robolectric.buildActivity(CamEditWifiConnectionActivity.class, edit).setup().get();
        PreferenceFragmentCompat auth = null;
        // Advertises the camera on every pass, for up to 100 steps, until the container holds the
        // Bluetooth login fragment.
        for (int i = 0; i < 100 && auth == null; i++) {
            CameraAddWirelessTest.advertise(camera);
            LicenseListTest.idle(1);
            if (page.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CamEditWifiConnectionBleAuthFragment) {
                auth = (PreferenceFragmentCompat) page.getSupportFragmentManager().findFragmentById(R.id.container);
            }
        }
        // The account and password change listeners are called with camera 2's credentials, then
        // the authenticate button is pressed.
        auth.findPreference("account").callChangeListener("admin");
        auth.findPreference("password").callChangeListener("Camera2pass");
        ((SVSButtonPreference) auth.findPreference("authenticate")).getOnButtonClickListener().onClick(auth.getListView());
        LicenseListTest.idle(40);
        // After login, the container holds the network list, where "Shed-WiFi" is picked.
        PreferenceFragmentCompat networks = (PreferenceFragmentCompat) page.getSupportFragmentManager().findFragmentById(R.id.container);
        titled(networks.getPreferenceScreen(), "Shed-WiFi").performClick();
        LicenseListTest.idle(5);
        Intent config = shadowOf(page).getNextStartedActivityForResult().intent;
        WifiNetworkConfigActivity network = Robolectric.buildActivity(WifiNetworkConfigActivity.class, config).setup().get();
        LicenseListTest.idle(10);
        ((PreferenceFragmentCompat) network.getSupportFragmentManager().getFragments().get(0))
                .findPreference("wifi_password").callChangeListener("Sh3dPass99");
        network.onOptionsItemSelected(new RoboMenuItem(1));
        shadowOf(page).receiveResult(config, shadowOf(network).getResultCode(), shadowOf(network).getResultIntent());
        // Polls up to 100 steps for the page to finish moving the camera.
        for (int i = 0; i < 100 && !page.isFinishing(); i++) LicenseListTest.idle(1);
        assertEquals("Shed-WiFi", camera.received.get("DA22"));
        assertEquals("127.0.0.3", nas.camera(2).get("host").getAsString());
    }

    /** The text of the QR code an image view shows, as a camera reads it. */
    static String qrText(android.widget.ImageView view) throws Exception {
        // Expects the image view's drawable to be a BitmapDrawable.
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        // One ARGB int per pixel, width times height of them, read row by row.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The luminance source turns the ARGB pixels into grey levels, and the global histogram
        // binarizer turns those into black and white.
        com.google.zxing.BinaryBitmap image = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.GlobalHistogramBinarizer(
                new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // ALSO_INVERTED lets decode try the inverted image too. If no code is found, ZXing throws
        // NotFoundException, which fails the test.
        return new com.google.zxing.MultiFormatReader().decode(image,
                java.util.Map.of(com.google.zxing.DecodeHintType.ALSO_INVERTED, true)).getText();
    }

    @Test
    public void wifiByQrCodeWaitsForCamera() throws Exception {
        String serial = "0000" + SynoCamModel.CC400W.getSerialNumIdentifierList().get(0) + "000002";
        nas.camera(2).addProperty("serialNumber", serial);
        QrWifiCameraStandIn camera = QrWifiCameraStandIn.start(serial, SynoCamModel.CC400W.getModelName(), "127.0.0.1");
        SynoCamFinder.Companion.setBroadcastAddress("127.0.0.1");
        SynoCamFinder.Companion.setDiscoveryPort(camera.port());
        openDeviceManagement();
        // Bluetooth permissions, an enabled adapter and LE support are set after login and before
        // the page opens, so the page starts a real search.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BleScanner.INSTANCE.getBluetoothPermissions());
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The Bluetooth search finds no camera: the page offers the QR code instead.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CamEditWifiConnectionActivity.class).putExtra("camId", 2);
        CamEditWifiConnectionActivity page = Robolectric.buildActivity(CamEditWifiConnectionActivity.class, edit).setup().get();
        LicenseListTest.idle(10);
        // Advances the main looper's clock by 11 seconds at once, so the page's timed steps run
        // and the footer link of the empty state appears.
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        CameraAddManualTest.clickLink(page.findViewById(com.zalvono.svslib.ui.R.id.empty_style_footer_extra_text));
        Intent qrIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        SynoCamEditWifiQRCodeGenerateActivity generate = Robolectric.buildActivity(SynoCamEditWifiQRCodeGenerateActivity.class, qrIntent).setup().get();
        LicenseListTest.idle(10);
        PreferenceFragmentCompat form = (PreferenceFragmentCompat) generate.getSupportFragmentManager().getFragments().get(0);
        form.findPreference("wifi_ssid").callChangeListener("Attic-WiFi");
        form.findPreference("wifi_password").callChangeListener("Att1cPass");
        // Unlike the add wizard, the edit form also takes the camera's account and password, and
        // the code carries them.
        form.findPreference("account").callChangeListener("admin");
        form.findPreference("password").callChangeListener("Camera2pass");
        ((SVSButtonPreference) form.findPreference("generate_qrcode")).getOnButtonClickListener().onClick(form.getListView());
        Intent displayIntent = shadowOf(generate).getNextStartedActivityForResult().intent;
        SynoCamWifiQRCodeDisplayActivity display = Robolectric.buildActivity(SynoCamWifiQRCodeDisplayActivity.class, displayIntent).setup().get();
        String qr = qrText(display.findViewById(R.id.qrcode));
        JsonObject wifi = com.google.gson.JsonParser.parseString(qr).getAsJsonObject();
        // The four fields are joined with spaces and checked together, in the order SSID, Key,
        // Account, Password.
        assertEquals("Attic-WiFi Att1cPass admin Camera2pass", wifi.get("SSID").getAsString() + " " + wifi.get("Key").getAsString()
                + " " + wifi.get("Account").getAsString() + " " + wifi.get("Password").getAsString());
        // The camera reads the code and joins; the page waiting for it ends, and so does the edit.
        LicenseListTest.idle(30);
        assertFalse(display.isFinishing());
        camera.scan(qr);
        // Polls up to 100 steps for the display page to finish once the camera has joined.
        for (int i = 0; i < 100 && !display.isFinishing(); i++) LicenseListTest.idle(1);
        camera.stop();
        assertTrue(display.isFinishing());
        // The display result goes back to the generate page, then the generate page's result goes
        // to the connection page. Both must then be finishing.
        shadowOf(generate).receiveResult(displayIntent, shadowOf(display).getResultCode(), shadowOf(display).getResultIntent());
        shadowOf(page).receiveResult(qrIntent, shadowOf(generate).getResultCode(), shadowOf(generate).getResultIntent());
        LicenseListTest.idle(5);
        assertTrue(generate.isFinishing() && page.isFinishing());
    }
}
