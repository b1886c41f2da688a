package com.zalvono.dscam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.dscam.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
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
