package com.zalvono.dscam;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dscam.activities.SettingsActivity;
import com.zalvono.dscam.utils.PrefUtils;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stub.nas.NasStandIn;

/** Settings page: it opens from the drawer's header and a switch the user turns is stored where the app reads it. */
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
        DefaultContextExtKt.stopKoin();
    }

    @Test
    public void smartTimespanSwitchIsStored() throws Exception {
        assertNotNull(LoginTest.login(nas, "admin", "admin123"));
        // As MainActivity's drawer header starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        FragmentActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        AppStartTest.visibleTexts(settings.getWindow().getDecorView(), texts);
        System.out.println("Visible texts: " + texts);
        assertTrue(texts.contains(settings.getString(R.string.smart_timespan)));

        boolean before = PrefUtils.isSmartTimespan();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = fragment.getListView();
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> rowTexts = new ArrayList<>();
            AppStartTest.visibleTexts(list.getChildAt(i), rowTexts);
            if (rowTexts.contains(settings.getString(R.string.smart_timespan))) row = list.getChildAt(i);
        }
        assertNotNull(row);
        row.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(PrefUtils.isSmartTimespan() != before);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings)
                .getBoolean(PrefUtils.SZK_SETTINGS_SMART_TIMESPAN, before) != before);
    }
}
