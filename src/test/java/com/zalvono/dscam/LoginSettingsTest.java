package com.zalvono.dscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.zalvono.dscam.activities.DScamCertificateManageActivity;
import com.zalvono.dscam.activities.DScamLoginPortalActivity;
import com.zalvono.dscam.activities.DataAnalyticsSettingsActivity;
import com.zalvono.dscam.activities.LoginSettingsActivity;
import com.zalvono.dscam.activities.OfflineLicenseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.DefaultContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Login settings: the portal's settings button opens them, and their entries open the pages they name. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingsTest {
    @After
    public void stopKoin() {
        // App.onCreate starts Koin for each test; the next test starts it again.
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void portalSettingsButtonOpensLoginSettings() {
        Activity portal = Robolectric.buildActivity(DScamLoginPortalActivity.class).setup().get();
        portal.findViewById(R.id.portal_setting).performClick();
        // Robolectric does not start activities itself: the requested intent is read from the
        // application's shadow and then built by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginSettingsActivity.class.getName(), intent.getComponent().getClassName());

        FragmentActivity settings = Robolectric.buildActivity(LoginSettingsActivity.class, intent).setup().get();
        // Idled once so the preference fragment's views are in place before their texts are
        // collected.
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(settings.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.containsAll(List.of(settings.getString(R.string.certificate_manage),
                settings.getString(R.string.firebase_data_analysis), settings.getString(R.string.str_offline_license))));
        // Developer options stay hidden until a debug password is entered.
        assertFalse(texts.contains(settings.getString(R.string.developer_options)));

        // The preferences are found by key in the fragment held by R.id.container; clicking one
        // sends the same intent a tap on its row would.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);
        Map<String, Class<?>> opens = Map.of("certificate_manage", DScamCertificateManageActivity.class,
                "firebase_data_analysis", DataAnalyticsSettingsActivity.class, "offline_license", OfflineLicenseActivity.class);
        // Each click's intent is taken from the queue right after it, so the next read returns the
        // activity that click just started.
        for (Map.Entry<String, Class<?>> entry : opens.entrySet()) {
            fragment.findPreference(entry.getKey()).performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(entry.getValue().getName(), next.getComponent().getClassName());
        }
        // The privacy statement opens its link.
        fragment.findPreference("privacy_statement").performClick();
        assertEquals("http://help.example/privacy", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
