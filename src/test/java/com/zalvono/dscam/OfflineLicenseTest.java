/*
 * Walks the offline-licence flow screen by screen: login settings, offline licence list, the add
 * entry in its options popup, agreement, profile list, account info, then key entry. At each step,
 * next asserts which activity the previous screen started and builds it from that very intent, so
 * extras carry through. The typed key goes to a LicenseActivationStandIn. The test expects exactly
 * one request to it, the add-failed dialog message, and an empty OfflineLicenseDataManager list
 * afterwards. Setup starts the NAS through LicenseListTest and the licence host; teardown stops
 * both and clears Koin.
 */
package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dscam.activities.LicenseAgreementOfflineActivity;
import com.zalvono.dscam.activities.LicenseKeyOfflineActivity;
import com.zalvono.dscam.activities.LicenseOfflineInfoActivity;
import com.zalvono.dscam.activities.LoginSettingsActivity;
import com.zalvono.dscam.activities.OfflineLicenseActivity;
import com.zalvono.dscam.activities.ProfileListActivity;
import com.zalvono.dscam.models.OfflineLicenseDataManager;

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

import stub.license.LicenseActivationStandIn;
import stub.nas.NasStandIn;

/** Offline licence: from the login settings to the typed key; the activation host refuses it and nothing is queued. */
@RunWith(RobolectricTestRunner.class)
public class OfflineLicenseTest {
    private NasStandIn nas;
    /**
     * Counts the activation requests it receives; the test reads that count through requests().
     */
    private LicenseActivationStandIn licenceHost;

    @Before
    public void start() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = LicenseListTest.startNasOnSamePort();
        licenceHost = LicenseActivationStandIn.start();
    }

    @After
    public void stop() {
        // Stops the two servers in the reverse of their start order, then clears the global Koin
        // context for the next test.
        licenceHost.stop();
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    /** Builds and shows the activity the given one started last. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // Consumes the started intent. The class check fails the test at the step where the flow
        // took a wrong turn, rather than at a later cast.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        LicenseListTest.idle(4);
        return activity;
    }

    @Test
    public void offlineActivationIsRefusedAndNothingQueued() throws Exception {
        // A login first: the NAS is then in the login history the profile list offers.
        LoginTest.login(nas, "admin", "admin123");
        LoginSettingsActivity settings = Robolectric.buildActivity(LoginSettingsActivity.class).setup().get();
        LicenseListTest.idle(4);
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            // Clicks the "offline_license" preference in every preference fragment the settings
            // activity holds.
            if (f instanceof PreferenceFragmentCompat) ((PreferenceFragmentCompat) f).findPreference("offline_license").performClick();
        }
        OfflineLicenseActivity offline = next(settings, OfflineLicenseActivity.class);
        // The options item goes to every fragment, and the one that handles it shows the popup
        // menu read next.
        for (Fragment f : offline.getSupportFragmentManager().getFragments()) f.onOptionsItemSelected(new RoboMenuItem(R.id.options));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only touchable views are tried, and a view is clicked when its texts contain the
        // add-licence string.
        for (View v : menu.getContentView().getTouchables()) {
            if (LicenseListTest.texts(v).contains(offline.getString(R.string.str_add_license))) v.performClick();
        }
        LicenseAgreementOfflineActivity agreement = next(offline, LicenseAgreementOfflineActivity.class);
        agreement.findViewById(R.id.agree).performClick();
        ProfileListActivity profiles = next(agreement, ProfileListActivity.class);
        ListView list = profiles.findViewById(R.id.list_profiles);
        LicenseListTest.texts(list);
        for (int i = 0; i < list.getCount(); i++) {
            // Picks the login-history entry whose texts contain the loopback address 127.0.0.1.
            // The same index i is passed as both position and id.
            if (LicenseListTest.texts(list.getChildAt(i)).toString().contains("127.0.0.1")) list.performItemClick(list.getChildAt(i), i, i);
        }
        LicenseOfflineInfoActivity info = next(profiles, LicenseOfflineInfoActivity.class);
        // The info page masks the NAS password.
        EditText password = info.findViewById(R.id.password).findViewWithTag("edit_text");
        // The check needs exactly this combination of class and variation, so a plain text field
        // or any extra flag fails it.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        info.findViewById(R.id.btn_text_next).performClick();
        LicenseKeyOfflineActivity keys = next(info, LicenseKeyOfflineActivity.class);
        // The add button creates the first code row, which is then filled with a key in the
        // dash-separated group format.
        keys.findViewById(R.id.btn_add).performClick();
        LicenseListTest.texts(keys.getWindow().getDecorView());
        RecyclerView codes = keys.findViewById(R.id.code_list);
        ((EditText) codes.getChildAt(0).findViewById(R.id.item_text)).setText("ABCDE-FGHIJ-KLMNO-PQRST");
        keys.findViewById(R.id.btn_text_next).performClick();
        // Idles up to 100 times until the licence host has seen a request, then 10 more so the
        // refusal dialog can appear.
        for (int i = 0; i < 100 && licenceHost.requests() == 0; i++) LicenseListTest.idle(1);
        LicenseListTest.idle(10);
        assertEquals(1, licenceHost.requests());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(keys.getString(R.string.alert_license_add_failed), message.getText().toString());
        // After a refused activation, nothing is left in the manager's date list.
        assertTrue(OfflineLicenseDataManager.getInstance().getDateList().isEmpty());
    }
}
