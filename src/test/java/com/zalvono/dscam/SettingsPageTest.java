/*
 * Drives the settings page under Robolectric against a NasStandIn started before each test and
 * stopped after it, checking that its switches and linked pages change stored state. Each test
 * logs in first, then builds SettingsActivity; openSettings keeps its controller in the settings
 * field, which choose uses to tap an entry and read back the intent that tap started. Robolectric
 * does not launch started activities, so each test builds the next page itself from that intent.
 * Koin is stopped after each test so the next test's application can start it again.
 */
package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dscam.activities.AutoPIPModeSettingsActivity;
import com.zalvono.dscam.activities.DataAnalyticsSettingsActivity;
import com.zalvono.dscam.activities.DebugActivity;
import com.zalvono.dscam.activities.SettingsActivity;
import com.zalvono.dscam.debug.DebugSettingsActivity;
import com.zalvono.dscam.debug.DebugSettingsAdvancedFragment;
import com.zalvono.dscam.utils.FirebaseManager;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.svslibx.log.SLogFileProvider;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** Settings page (opened from the drawer's header): its switches, the analytics and auto PiP pages, developer settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {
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
        // Koin keeps a global context; without stopping it, the next test's application start
        // would find one already running.
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void smartTimespanSwitchIsStored() throws Exception {
        assertNotNull(LoginTest.login(nas, "admin", "admin123"));
        // As MainActivity's drawer header starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // setup() takes the activity through create, start, resume and the first layout, so the
        // preference list has child rows to search.
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(settings.getWindow().getDecorView(), texts);
        System.out.println("Visible texts: " + texts);
        assertTrue(texts.contains(settings.getString(R.string.smart_timespan)));

        // Remembered so the check holds whichever way the preference started.
        boolean before = PrefUtils.isSmartTimespan();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = fragment.getListView();
        View row = null;
        // Only rows the RecyclerView has laid out are its children, so the entry must be among
        // them; if several rows matched, the last one would be kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> rowTexts = new ArrayList<>();
            AppStartTest.visibleTexts(list.getChildAt(i), rowTexts);
            if (rowTexts.contains(settings.getString(R.string.smart_timespan))) row = list.getChildAt(i);
        }
        assertNotNull(row);
        row.performClick();
        ShadowLooper.idleMainLooper();

        // Both the app's getter and the stored default preference must have flipped; reading with
        // before as the default makes a missing key fail too.
        assertTrue(PrefUtils.isSmartTimespan() != before);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings)
                .getBoolean(PrefUtils.SZK_SETTINGS_SMART_TIMESPAN, before) != before);
    }

    /** Logs in and opens the settings page as the drawer's header does; returns its preference list. */
    private PreferenceFragmentCompat openSettings() throws Exception {
        assertNotNull(LoginTest.login(nas, "admin", "admin123"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        // Kept in the field so choose and later pause and resume calls act on this same activity.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Null until openSettings runs, and choose depends on it.
     */
    private ActivityController<SettingsActivity> settings;

    /** Taps the entry with the given key and returns the page it starts. */
    private Intent choose(PreferenceFragmentCompat fragment, String key) {
        while (shadowOf(settings.get()).getNextStartedActivity() != null) ;
        // The empty loop above drains earlier recorded starts, so the intent read after the click
        // is the one this click started, or null if it started none.
        fragment.findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(settings.get()).getNextStartedActivity();
    }

    @Test
    public void dataAnalyticsConsentIsSavedAndFollowed() throws Exception {
        PreferenceFragmentCompat fragment = openSettings();
        boolean before = FirebaseManager.INSTANCE.isAnalyticsCollectionEnabled();
        Intent intent = choose(fragment, "firebase_data_analysis");
        // Built from the intent the entry started, so the page gets the same extras.
        DataAnalyticsSettingsActivity page = Robolectric.buildActivity(DataAnalyticsSettingsActivity.class, intent).setup().get();
        Switch consent = page.findViewById(com.zalvono.svslib.ui.R.id.data_analytics_switch);
        assertEquals(before, consent.isChecked());
        // Tapping the row, not the switch itself, must toggle it; the consent is then saved in the
        // GDPR agreement and applied to analytics collection.
        page.findViewById(com.zalvono.svslib.ui.R.id.data_analytics_layout).performClick();
        assertEquals(!before, consent.isChecked());
        assertEquals(!before, GDPRHelper.getAgreementInfo(page).isAgreeUdc());
        assertEquals(!before, FirebaseManager.INSTANCE.isAnalyticsCollectionEnabled());
        // Back on the settings page, its entry says so.
        settings.pause().resume();
        assertEquals(page.getString(before ? R.string.common_off : R.string.common_on),
                fragment.findPreference("firebase_data_analysis").getSummary().toString());
    }

    @Test
    public void autoPipSwitchFollowsTheSystemPermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without this feature reported, the device would look unable to use picture-in-picture.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        PreferenceFragmentCompat fragment = openSettings();
        Intent intent = choose(fragment, "auto_pip_mode");
        ActivityController<AutoPIPModeSettingsActivity> page = Robolectric.buildActivity(AutoPIPModeSettingsActivity.class, intent).setup();
        // Repeated idling lets the page's delayed work finish before its fragment is read.
        ShellTest.settle();
        PreferenceFragmentCompat pip = (PreferenceFragmentCompat) page.get().getSupportFragmentManager().getFragments().get(0);
        androidx.preference.TwoStatePreference auto = pip.findPreference("enable_auto_pip_mode");
        auto.performClick();
        assertTrue(auto.isChecked() && PrefUtils.isEnableAutoPIPMode());
        // The user takes picture-in-picture from the app in the system's settings: back on the page, auto PiP is off,
        // and turning it on again first asks the user to allow it there.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Resuming makes the page check the permission again; seeing it denied, the page turns
        // both the switch and the stored setting off.
        page.pause().resume();
        assertFalse(auto.isChecked() || PrefUtils.isEnableAutoPIPMode());
        auto.performClick();
        // While the permission is denied the switch stays off, and a dialog asks for it instead.
        assertFalse(auto.isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the entry five times and answers the password question that follows. */
    private static void unlock(Preference entry, String password) {
        // The fifth tap brings up the password question, taken as the latest dialog.
        for (int i = 0; i < 5; i++) entry.performClick();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        PushNotificationsTest.find(question.getWindow().getDecorView(), EditText.class).setText(password);
        // Idling runs what the positive button posts, such as adding the developer entry.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }


    @Test
    public void developerSettingsOpenWithTheirPassword() throws Exception {
        PreferenceFragmentCompat fragment = openSettings();
        Preference address = fragment.findPreference("ds_adress");
        unlock(address, "wrong");
        // A wrong password leaves the developer entry absent.
        assertNull(fragment.findPreference("developer_options"));
        // One of the app's passwords: the advanced developer settings.
        unlock(address, "synodebug");
        // This password must make the developer entry open the advanced fragment.
        DebugSettingsActivity debug = Robolectric.buildActivity(DebugSettingsActivity.class, choose(fragment, "developer_options")).setup().get();
        assertTrue(debug.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DebugSettingsAdvancedFragment);
        // The debug page's log export writes a zip file and offers it to share (through the log's file provider,
        // which starts with the app on a device).
        Robolectric.buildContentProvider(SLogFileProvider.class).create();
        DebugActivity page = Robolectric.buildActivity(DebugActivity.class, choose(fragment, "debug_setting")).setup().get();
        ShellTest.settle();
        ((PreferenceFragmentCompat) page.getSupportFragmentManager().getFragments().get(0)).findPreference("export_log").performClick();
        // The share is recorded on the application, not on the debug page.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share is a chooser whose EXTRA_INTENT holds the actual send intent; its EXTRA_STREAM
        // is the zip's content URI.
        Uri shared = share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        File zip = new File(page.getFilesDir(), shared.getLastPathSegment());
        assertTrue(zip.getName().endsWith(".zip"));
        try (InputStream in = new FileInputStream(zip)) {
            // Every zip file starts with the local header signature, whose first two bytes are 'P'
            // and 'K'.
            assertEquals('P', in.read());
            assertEquals('K', in.read());
        }
    }
}
