package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.google.gson.JsonArray;

import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.homemode.HomeModeAutoSwitchActivity;
import com.zalvono.sylibx.pushutil.global.internal.FcmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stub.nas.NasStandIn;

/** Home mode page: shows the NAS's home mode state (away); choosing "home" switches it on at the NAS. */
@RunWith(RobolectricTestRunner.class)
public class HomeModeSwitchTest {
    private NasStandIn nas;

    @Before
    public void startNas() {
        ShadowLog.stream = System.out;
        LoginTest.online();
        nas = LicenseListTest.startNasOnSamePort();
    }

    @After
    public void stopNas() {
        nas.stop();
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void homeChoiceSwitchesHomeModeOnAtNas() throws Exception {
        MainActivity activity = LicenseListTest.openPage(nas, MainActivity.FragmentInfo.HOMEMODE);
        View page = activity.getCurrentFragment().getView();
        System.out.println("Home mode page: " + LicenseListTest.texts(page));
        View home = choice(page, activity.getString(R.string.home_mode_home));
        View away = choice(page, activity.getString(R.string.home_mode_away));
        assertFalse(((CheckBox) home.findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) away.findViewById(R.id.checkbox)).isChecked());

        home.performClick();
        LicenseListTest.idle(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !nas.data().getAsJsonObject("homeMode").get("on").getAsBoolean(); i++) {
            LicenseListTest.idle(1);
        }
        assertTrue(nas.data().getAsJsonObject("homeMode").get("on").getAsBoolean());
    }

    /**
     * The home mode page's auto switch opens its settings; turning auto switch on binds this phone
     * at the NAS (Mobile Bind), turning it off unbinds it.
     */
    @Test
    public void autoSwitchBindsAndUnbindsThisPhone() throws Exception {
        // The phone's id is its first push token, which Firebase hands to the app's push service.
        Robolectric.buildService(FcmService.class).create().get().onNewToken("phone-token-1");
        MainActivity activity = LicenseListTest.openPage(nas, MainActivity.FragmentInfo.HOMEMODE);
        PreferenceFragmentCompat page = (PreferenceFragmentCompat) activity.getCurrentFragment().getChildFragmentManager().getFragments().get(0);
        page.findPreference("auto_switch").performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        HomeModeAutoSwitchActivity settings = Robolectric.buildActivity(HomeModeAutoSwitchActivity.class, open).setup().get();
        LicenseListTest.idle(4);
        TwoStatePreference autoSwitch = ((PreferenceFragmentCompat) settings.getChildFragment()).findPreference("auto_switch");
        JsonArray bound = nas.data().getAsJsonObject("homeMode").getAsJsonArray("geo_mobiles");
        autoSwitch.performClick();
        for (int i = 0; i < 100 && bound.size() == 0; i++) LicenseListTest.idle(1);
        assertEquals("phone-token-1", bound.get(0).getAsJsonObject().get("device_id").getAsString());
        LicenseListTest.idle(4);
        assertTrue(autoSwitch.isChecked());
        autoSwitch.performClick();
        for (int i = 0; i < 100 && bound.size() == 1; i++) LicenseListTest.idle(1);
        assertEquals(0, bound.size());
    }

    /** The choice view (clickable row) holding the given text. */
    private static View choice(View page, String text) {
        for (View v : page.getRootView().getTouchables()) {
            TextView label = v.findViewById(R.id.text_choice);
            // The choice's own root, not the preference row that holds both choices.
            if (label != null && label.getParent().getParent() == v && text.contentEquals(label.getText())) return v;
        }
        throw new AssertionError("No choice " + text + " in " + LicenseListTest.texts(page));
    }
}
