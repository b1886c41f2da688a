/*
 * Runs the camera add wizard, from the camera list's add action through the manual "enter IP"
 * form, against a NasStandIn. Robolectric does not pass results between activities the test builds
 * separately. So each step reads the intent started for a result, builds that activity and hands
 * its result back with receiveResult. idle advances the main looper and sleeps in short rounds so
 * that the NAS replies arrive, and the helpers find shown views by type or text. The tests check
 * the NAS's camera list after the wizard: a plain add, the recording server chosen on a CMS host,
 * and a refusal when the licences are too few.
 */
package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.cameraadd.CameraAddActivity;
import com.zalvono.dscam.cameraadd.CameraAddManualActivity;
import com.zalvono.dscam.fragments.CameraFragment;
import com.zalvono.dscam.views.BottomMenuListItemView;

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
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** Manual camera add from the camera list: "enter IP" form, connection test, login and save through the NAS; the list shows the camera. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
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
        CameraListTest.closeCameras();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    /**
     * Each round advances the clock 50 ms and sleeps 50 ms of real time, so idle(20) is about one
     * second of each; the sleep gives work on other threads time to post its result.
     */
    static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // Advancing the clock lets the frames run that lay out the pages' lists.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /**
     * Collects, depth-first, every shown view of the type; children are still walked under views
     * of another type.
     */
    static void views(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view) && view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Types into the field's own edit box, as the user does. */
    static void type(View field, String text) {
        // The first EditText under field is the one that gets the text, set directly rather than
        // typed key by key.
        List<View> edits = new ArrayList<>();
        views(field, EditText.class, edits);
        ((EditText) edits.get(0)).setText(text);
    }

    static void clickLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        // Calls onClick on the text's first clickable span directly, as a tap on the link would.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
    }

    /** The camera list's add button: the wizard's intent, started for its result. */
    static Intent addButton(MainActivity main) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            // The menu item goes straight to each CameraFragment among the activity's fragments,
            // with no menu inflated.
            if (page instanceof CameraFragment) page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_cam_add));
        }
        // The wizard starts for a result, so its intent is read from the for-result queue and the
        // test builds the wizard from it.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Wired cameras, the search page's "try another way" link, "enter IP": the manual form, started for its result. */
    static Intent enterIp(CameraAddActivity add) throws InterruptedException {
        // The wired card leads to the search page; 20 rounds let the search run before the footer
        // link is used.
        add.findViewById(R.id.wired_card).performClick();
        idle(20);
        clickLink(add.findViewById(R.id.footer_text));
        idle(5);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<View> texts = new ArrayList<>();
        views(popup, TextView.class, texts);
        // Each shown text equal to the enter_ip string is climbed to its BottomMenuListItemView,
        // which takes the click.
        for (View t : texts) {
            if (((TextView) t).getText().toString().equals(add.getString(R.string.enter_ip))) {
                while (!(t instanceof BottomMenuListItemView)) t = (View) t.getParent();
                t.performClick();
            }
        }
        idle(5);
        return shadowOf(add).getNextStartedActivityForResult().intent;
    }

    /** Fills the form's hosts and ports in order, adds them and hands the result to the wizard. */
    static void addCameras(CameraAddActivity add, Intent manualIntent, CameraAddManualActivity manual, String... hostsAndPorts) throws InterruptedException {
        List<View> edits = new ArrayList<>();
        views(manual.getWindow().getDecorView(), EditText.class, edits);
        for (int i = 0; i < hostsAndPorts.length; i++) ((EditText) edits.get(i)).setText(hostsAndPorts[i]);
        // Menu item 1 is the form's confirming action; after it, the form holds its result.
        manual.onOptionsItemSelected(new RoboMenuItem(1));
        // The form's result code and intent go to the wizard as if the form had returned to it.
        shadowOf(add).receiveResult(manualIntent, shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());
        idle(10);
    }

    @Test
    public void manualAddJoinsCameraList() throws Exception {
        MainActivity main = CameraListTest.openCameras(nas).get();
        // The new camera is expected at this index once the wizard is done.
        int before = nas.cameras().size();
        Intent wizard = addButton(main);
        CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, wizard).setup().get();
        Intent manualIntent = enterIp(add);
        CameraAddManualActivity manual = Robolectric.buildActivity(CameraAddManualActivity.class, manualIntent).setup().get();
        idle(5);
        // An empty host is refused: the form stays open with its error.
        manual.onOptionsItemSelected(new RoboMenuItem(1));
        // The refusal shows as a dialog; dismissing it leaves the form ready for real values.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(manual.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        addCameras(add, manualIntent, manual, "127.0.0.2", "80");
        add.findViewById(R.id.next_button).performClick();
        idle(60);
        // The NAS's test says the camera needs its login: the authentication page asks for it.
        type(add.findViewById(R.id.camera_account), "admin");
        type(add.findViewById(R.id.camera_password), "camera2");
        // At most three more pages are passed, and the loop stops as soon as the wizard finishes.
        for (int page = 0; page < 3 && !add.isFinishing(); page++) {
            add.findViewById(R.id.next_button).performClick();
            idle(40);
        }
        // Up to 100 more rounds, about ten seconds, for the save to end the wizard.
        for (int i = 0; i < 100 && !add.isFinishing(); i++) idle(1);
        assertEquals(before + 1, nas.cameras().size());
        // The new camera is the entry at index before, and its name is what the list should show.
        String name = nas.cameras().get(before).getAsJsonObject().get("name").getAsString();
        // The wizard's result goes back to the camera list, which then shows the new camera.
        shadowOf(main).receiveResult(wizard, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle(40);
        assertTrue(CameraListTest.texts(main.findViewById(R.id.container)).contains(name));
    }

    /** On a CMS host, the general settings page offers the recording servers: the camera is added on the one chosen. */
    @Test
    public void addsCameraOnChosenRecordingServer() throws Exception {
        // A recording share with shareDsId 3 is added, so "3" is a value the server row can take.
        CameraListTest.cmsHost(nas);
        nas.data().getAsJsonArray("recShares").add(com.google.gson.JsonParser.parseString(
                "{\"shareName\": \"east\", \"sharePath\": \"/volume1/east\", \"shareDsId\": 3, \"quota\": 500}"));
        MainActivity main = CameraListTest.openCameras(nas).get();
        int before = nas.cameras().size();
        CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, addButton(main)).setup().get();
        Intent manualIntent = enterIp(add);
        CameraAddManualActivity manual = Robolectric.buildActivity(CameraAddManualActivity.class, manualIntent).setup().get();
        idle(5);
        addCameras(add, manualIntent, manual, "127.0.0.2", "80");
        add.findViewById(R.id.next_button).performClick();
        idle(60);
        type(add.findViewById(R.id.camera_account), "admin");
        type(add.findViewById(R.id.camera_password), "camera2");
        for (int page = 0; page < 3 && !add.isFinishing(); page++) {
            add.findViewById(R.id.next_button).performClick();
            idle(40);
            ListPreference server = serverChoice(add.getSupportFragmentManager().getFragments());
            // setValue does not call the change listener, so the listener is called first and the
            // value is stored only if it accepts "3"; pages without a visible row skip this.
            if (server != null && server.isVisible() && server.callChangeListener("3")) server.setValue("3");
            idle(20);
        }
        for (int i = 0; i < 100 && !add.isFinishing(); i++) idle(1);
        assertEquals(before + 1, nas.cameras().size());
        // An ownerDsId of 3 shows the camera was saved on the chosen server.
        assertEquals(3, nas.cameras().get(before).getAsJsonObject().get("ownerDsId").getAsInt());
    }

    /** The general settings page's recording server row, if that page is shown. */
    private static ListPreference serverChoice(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            ListPreference found = f instanceof PreferenceFragmentCompat ? ((PreferenceFragmentCompat) f).findPreference("camera_server") : null;
            // Child fragments are searched only under added fragments, because
            // getChildFragmentManager throws for a fragment that is not attached.
            if (found == null && f.isAdded()) found = serverChoice(f.getChildFragmentManager().getFragments());
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void tooFewLicencesAddNothing() throws Exception {
        MainActivity main = CameraListTest.openCameras(nas).get();
        int before = nas.cameras().size();
        CameraAddActivity add = Robolectric.buildActivity(CameraAddActivity.class, addButton(main)).setup().get();
        Intent manualIntent = enterIp(add);
        CameraAddManualActivity manual = Robolectric.buildActivity(CameraAddManualActivity.class, manualIntent).setup().get();
        idle(5);
        ((PreferenceFragmentCompat) manual.getSupportFragmentManager().getFragments().get(0)).findPreference("add_another_cam_button").performClick();
        idle(5);
        // The add-another button put a second host and port pair on the form, so the four values
        // fill two cameras.
        addCameras(add, manualIntent, manual, "127.0.0.2", "80", "127.0.0.4", "8080");
        // Two cameras selected, the NAS's licences cover one more: the app's licence dialog, and the wizard stays.
        add.findViewById(R.id.next_button).performClick();
        idle(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(CameraListTest.texts(dialog.getWindow().getDecorView()).contains(add.getString(R.string.insufficient_license_message_title)));
        // A null wired_card means the wizard has left its first page, yet it has not finished.
        assertTrue(add.findViewById(R.id.wired_card) == null && !add.isFinishing());
        // The NAS holds no added camera at all.
        assertEquals(before, nas.cameras().size());
    }
}
