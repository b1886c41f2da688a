/*
 * Drives the camera page's per-camera more menu against a NasStandIn and checks both the NAS data
 * and what the page then shows. Each test opens the camera list through
 * CameraListTest.openCameras, opens a row's popup menu and clicks an item found by its label,
 * settling with ShellTest.settle between steps. Where the status matters, the main looper clock is
 * advanced past the five-second re-poll before the row's texts are read. Setup marks the app
 * online and streams logs to stdout; teardown closes the camera page, then stops the NAS and Koin.
 */
package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.camera.CamInfoActivity;
import com.zalvono.dscam.models.SimpleSynoCamCandidate;
import com.zalvono.dscam.synocam.SynoCamModel;
import com.zalvono.svslib.core.define.CamDefine;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** Camera actions from a camera's more menu: info, enable/disable, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class CameraActionsTest {
    private NasStandIn nas;

    @Before
    public void startNas() {
        // App logs go to stdout, so they appear between the test's own prints.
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
        // A view that is GONE or INVISIBLE ends the search for its subtree; the search is
        // depth-first, so the first match in child order wins.
        if (root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters of any CharSequence, so styled texts match as
        // well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the more menu of the named camera's row and chooses the item with the given label. */
    static void chooseFromMore(MainActivity activity, String camera, String label) throws InterruptedException {
        // The row is the name view's direct parent; its camera_more button opens the popup.
        View row = (View) withText(activity.findViewById(R.id.container), camera).getParent();
        row.findViewById(R.id.camera_more).performClick();
        ShellTest.settle();
        chooseInMenu(label);
    }

    /** Chooses the item with the given label in the menu that popped up last. */
    static void chooseInMenu(String label) throws InterruptedException {
        // The application shadow remembers the last PopupWindow shown, which is the menu just
        // opened.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = withText(menu.getContentView(), label);
        // The menu item, not its label, takes the tap.
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        ShellTest.settle();
    }

    /** The status the camera page shows under the named camera, after the changed camera is polled again (five seconds). */
    static String statusAfterPoll(MainActivity activity, String camera) throws InterruptedException {
        // Six seconds of clock passes the five-second poll with a second to spare; settle then
        // lets the reply reach the page.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        ShellTest.settle();
        List<String> shown = CameraListTest.texts(activity.findViewById(R.id.container));
        System.out.println("Camera page shows: " + shown);
        // The status is the text listed right after the camera's name, in view order.
        return shown.get(shown.indexOf(camera) + 1);
    }

    @Test
    public void disablingACameraFromItsMoreMenu() throws Exception {
        MainActivity activity = CameraListTest.openCameras(nas).get();
        chooseFromMore(activity, "Garage", activity.getString(R.string.str_disable));
        // Only Garage, camera 2 in the NAS data, changes; camera 1 stays enabled.
        assertFalse(nas.cameraEnabled(2));
        assertTrue(nas.cameraEnabled(1));
        assertEquals(activity.getString(com.zalvono.svslib.core.R.string.status_disabled), statusAfterPoll(activity, "Garage"));
    }

    @Test
    public void enablingADisabledCamera() throws Exception {
        // The NAS data is changed before the page opens, so the first load already reports Garage
        // as disabled in both the legacy and the newer status field.
        JsonObject garage = nas.camera(2);
        garage.addProperty("enabled", false);
        garage.addProperty("status", CamDefine.LegacyCamStatus.DISABLED.ordinal());
        garage.addProperty("camStatus", CamDefine.CamStatus.DISABLED.ordinal());
        MainActivity activity = CameraListTest.openCameras(nas).get();
        chooseFromMore(activity, "Garage", activity.getString(R.string.str_enable));
        assertTrue(nas.cameraEnabled(2));
        // Once enabled, Garage shows the no-recording-schedule text.
        assertEquals(activity.getString(R.string.camera_no_recording_schedule), statusAfterPoll(activity, "Garage"));
    }

    @Test
    public void cameraInfoShowsTheCamera() throws Exception {
        // A size limit other than the recording frame rate (10), so the rows tell them apart.
        nas.camera(2).addProperty("recordingKeepSize", 20);
        MainActivity activity = CameraListTest.openCameras(nas).get();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The loop above drained the activities started while the page opened, so the next one
        // started is the page this item opens.
        chooseFromMore(activity, "Garage", activity.getString(R.string.str_camera_info));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CamInfoActivity.class.getName(), intent.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(CamInfoActivity.class, intent).setup().get();
        ShellTest.settle();
        List<String> shown = CameraListTest.texts(info.getWindow().getDecorView());
        System.out.println("Camera info shows: " + shown);
        String model = nas.camera(2).getAsJsonObject("additional").getAsJsonObject("device").get("model").getAsString();
        // The address and the model are the values the NAS data holds for camera 2.
        assertTrue(shown.contains("Garage") && shown.contains("127.0.0.1") && shown.contains(model));
        // The recording settings rows: the folder's size limit and the days recordings are kept.
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) ((FragmentActivity) info).getSupportFragmentManager().getFragments().get(0);
        // The info page's first fragment is its preference page; summaries go through
        // String.valueOf because getSummary returns a CharSequence.
        assertEquals("20", String.valueOf(page.findPreference("cam_rec_folder_size").getSummary()));
        assertEquals("30", String.valueOf(page.findPreference("cam_rec_retention_day").getSummary()));
    }

    @Test
    public void deleteAsksThenRemovesOrKeepsRecordings() throws Exception {
        // The app deletes only cameras of its own make: Front Door and Yard PTZ become such cameras,
        // with the make and a model as the app names them.
        String make = new SimpleSynoCamCandidate("", 0, false, "", "", true, "", "").getVendor();
        // Ids 1 and 3 are Front Door and Yard PTZ in the NAS data.
        for (int id : new int[] {1, 3}) {
            JsonObject device = nas.camera(id).getAsJsonObject("additional").getAsJsonObject("device");
            device.addProperty("vendor", make);
            device.addProperty("model", SynoCamModel.BC500.getModelName());
        }
        MainActivity activity = CameraListTest.openCameras(nas).get();
        String delete = activity.getString(com.zalvono.string.R.string.delete);
        // Front Door with its recordings (the first choice), Yard PTZ keeping them (the second).
        for (int choice = 0; choice < 2; choice++) {
            chooseFromMore(activity, choice == 0 ? "Front Door" : "Yard PTZ", delete);
            // The delete item brings up an AlertDialog holding a list of two choices.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // While the dialog only asks, the camera is still on the NAS.
            assertNotNull(nas.camera(choice == 0 ? 1 : 3));
            // Position choice picks the first entry for Front Door and the second for Yard PTZ; no
            // item view is needed, so null is passed.
            dialog.getListView().performItemClick(null, choice, choice);
            // Confirming sends the delete with the option chosen in the list.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShellTest.settle();
        }
        assertNull(nas.camera(1));
        // Yard PTZ's row stays, and after the poll it shows the deleted status.
        assertEquals(activity.getString(com.zalvono.svslib.core.R.string.status_deleted), statusAfterPoll(activity, "Yard PTZ"));
        List<Integer> recorded = new java.util.ArrayList<>();
        // Collects the camera id of every recording the NAS still holds: camera 1's are gone, and
        // camera 3's remain.
        for (JsonElement rec : nas.data().getAsJsonArray("recordings")) recorded.add(rec.getAsJsonObject().get("cameraId").getAsInt());
        assertFalse(recorded.contains(1));
        assertTrue(recorded.contains(3));
        // Front Door's row leaves the list along with the camera.
        assertFalse(CameraListTest.texts(activity.findViewById(R.id.container)).contains("Front Door"));
    }
}
