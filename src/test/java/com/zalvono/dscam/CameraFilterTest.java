/*
 * Robolectric tests of the camera page's filter. Each test opens the camera list against a NAS
 * object started in setup, taps the toolbar search button, and builds the filter activity from the
 * intent the page started for a result. It then fills in or picks criteria, hands the filter's
 * result back to the paused camera page, and reads the texts shown after it resumes. Teardown
 * closes the cameras, stops the NAS and stops Koin, so every test starts from a fresh context.
 */
package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.camera.CameraFilterActivity;
import com.zalvono.svslib.core.define.CamDefine;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

import stub.nas.NasStandIn;

/** The camera filter narrows the camera list by keyword, source and status; clearing it restores the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class CameraFilterTest {
    /**
     * Set anew before each test and stopped after it, so tests share no server state.
     */
    private NasStandIn nas;

    @Before
    public void startNas() {
        // Sends Robolectric log output to the console, next to the printed page texts.
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = NasStandIn.start();
    }

    @After
    public void stopNas() {
        // Closes the camera page before the NAS stops; Koin's global context is then stopped so
        // the next test's setup can start it again.
        CameraListTest.closeCameras();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void keywordNarrowsTheList() throws Exception {
        ActivityController<MainActivity> shell = CameraListTest.openCameras(nas);
        MainActivity activity = shell.get();
        View container = activity.findViewById(R.id.container);
        // The toolbar's search button opens the filter page.
        shadowOf(activity).clickMenuItem(R.id.menu_item_cam_search);
        // Robolectric only records an activity started for a result and does not launch it, so the
        // test builds the filter page itself from the recorded intent.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraFilterActivity.class.getName(), asked.intent.getComponent().getClassName());
        CameraFilterActivity filter = Robolectric.buildActivity(CameraFilterActivity.class, asked.intent).setup().get();
        ((EditText) filter.findViewById(R.id.filter_edit_text)).setText("gar");
        filter.findViewById(R.id.filter_button_done).performClick();
        // Done must close the filter page; its result code and intent are read below.
        assertTrue(filter.isFinishing());
        // Back on the camera page, which resumes with the filter applied.
        shell.pause();
        // Pausing, delivering the result and then resuming follows the order a real device uses
        // when a page returns.
        shadowOf(activity).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        shell.resume();
        ShellTest.settle();
        List<String> shown = CameraListTest.texts(container);
        System.out.println("Filtered camera page shows: " + shown);
        // The keyword "gar" matches only Garage, so the result bar counts exactly one item.
        assertTrue(shown.contains("1 filtered item") && shown.contains("Garage"));
        assertFalse(shown.contains("Front Door") || shown.contains("Yard PTZ"));
        // The search result bar's cancel clears the filter, and every camera is back.
        activity.findViewById(R.id.search_result_btn_cancel).performClick();
        ShellTest.settle();
        shown = CameraListTest.texts(container);
        assertTrue(shown.contains("Garage") && shown.contains("Front Door") && shown.contains("Yard PTZ"));
    }

    /** On a device whose locale writes other digits (Arabic), the count still takes the place of the text's {0}. */
    @Test
    public void filteredCountInArabicLocale() throws Exception {
        ActivityController<MainActivity> shell = CameraListTest.openCameras(nas);
        MainActivity activity = shell.get();
        shadowOf(activity).clickMenuItem(R.id.menu_item_cam_search);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        CameraFilterActivity filter = Robolectric.buildActivity(CameraFilterActivity.class, asked.intent).setup().get();
        ((EditText) filter.findViewById(R.id.filter_edit_text)).setText("gar");
        filter.findViewById(R.id.filter_button_done).performClick();
        // The locale changes only after Done and before the result is delivered, so the count is
        // formatted while the page resumes under Arabic.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar"));
        try {
            shell.pause();
            shadowOf(activity).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
            shell.resume();
            ShellTest.settle();
            List<String> shown = CameraListTest.texts(activity.findViewById(R.id.container));
            // The list is the failure message; the expected text still carries the digit 1 as
            // written here.
            assertTrue(shown.toString(), shown.contains("1 filtered item"));
        } finally {
            // Restores the default locale so later tests format text as before, even when the
            // assertion fails.
            Locale.setDefault(before);
        }
    }

    /**
     * Taps the filter page's row with the given title; in the picker it opens, turns "any" off,
     * checks the item with the given text and goes back, handing the choice to the filter page.
     */
    @SuppressWarnings("unchecked")
    private static void pick(CameraFilterActivity filter, String row, String item) throws Exception {
        // The matched view is the row's text, which may have no click handler, so the loop climbs
        // parents until it reaches the clickable row.
        View option = CameraActionsTest.withText(filter.getWindow().getDecorView(), row);
        while (!option.hasOnClickListeners()) option = (View) option.getParent();
        option.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(filter).getNextStartedActivityForResult();
        // The picker's class is read from the recorded intent, so one helper serves any row whose
        // picker it opens; this cast is why unchecked warnings are suppressed.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(asked.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(type, asked.intent).setup().get();
        picker.findViewById(R.id.layout_any).performClick();
        // Lets the list update after "any" is turned off, before the item is looked up in it.
        ShellTest.settle();
        ListView list = picker.findViewById(R.id.list_filters);
        View choice = CameraActionsTest.withText(list, item);
        // The position comes from the list itself, so the click goes to the row actually showing
        // that text; the id argument is 0.
        list.performItemClick(choice, list.getPositionForView(choice), 0);
        // The picker is finished like a back press before its result code and intent are passed to
        // the filter page.
        picker.finish();
        shadowOf(filter).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void sourceAndStatusNarrowTheList() throws Exception {
        // Yard PTZ, in the group Outdoor with Front Door, is disabled on the NAS.
        nas.camera(3).addProperty("enabled", false);
        // The disabled state is set in all three fields, the two status values as enum ordinals.
        nas.camera(3).addProperty("status", CamDefine.LegacyCamStatus.DISABLED.ordinal());
        nas.camera(3).addProperty("camStatus", CamDefine.CamStatus.DISABLED.ordinal());
        ActivityController<MainActivity> shell = CameraListTest.openCameras(nas);
        MainActivity activity = shell.get();
        shadowOf(activity).clickMenuItem(R.id.menu_item_cam_search);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        CameraFilterActivity filter = Robolectric.buildActivity(CameraFilterActivity.class, asked.intent).setup().get();
        // The Outdoor source leaves Front Door and Yard PTZ; the status label comes from the
        // library's own resources.
        pick(filter, activity.getString(R.string.str_source), "Outdoor");
        // Normal status then drops the disabled Yard PTZ, so only Front Door should remain.
        pick(filter, activity.getString(R.string.str_status), activity.getString(com.zalvono.svslib.core.R.string.status_normal));
        filter.findViewById(R.id.filter_button_done).performClick();
        shell.pause();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        shell.resume();
        ShellTest.settle();
        List<String> shown = CameraListTest.texts(activity.findViewById(R.id.container));
        System.out.println("Filtered camera page shows: " + shown);
        assertTrue(shown.contains("Front Door"));
        assertFalse(shown.contains("Garage") || shown.contains("Yard PTZ"));
        // Cancelling clears both criteria, and the disabled camera is listed again with the
        // others.
        activity.findViewById(R.id.search_result_btn_cancel).performClick();
        ShellTest.settle();
        shown = CameraListTest.texts(activity.findViewById(R.id.container));
        assertTrue(shown.contains("Garage") && shown.contains("Front Door") && shown.contains("Yard PTZ"));
    }
}
