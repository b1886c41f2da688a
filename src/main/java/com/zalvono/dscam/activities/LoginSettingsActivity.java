/*
 * Shows the login settings screen by placing a LoginSettingsFragment in the shared container
 * layout under a toolbar with an up arrow. On each resume it refreshes the analytics preference's
 * summary to read on or off from the stored setting.
 */
package com.zalvono.dscam.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.Preference;

import com.zalvono.dscam.R;
import com.zalvono.dscam.fragments.LoginSettingsFragment;
import com.zalvono.svslib.core.util.SVSPrefUtils;
import com.zalvono.svslib.core.util.SVSUtils;

public class LoginSettingsActivity extends ToolbarActivity {

    /**
     * Kept so onResume can look up preferences inside the fragment.
     */
    LoginSettingsFragment loginSettingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setToolBar(com.zalvono.svslib.core.R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);

        loginSettingsFragment = new LoginSettingsFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(com.zalvono.svslib.core.R.id.container, loginSettingsFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, and true is returned for every item, so no menu item is
        // passed on.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Restores the screen title after back navigation.
        setTitle(R.string.str_settings);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Preference analyticsPref = loginSettingsFragment.findPreference("firebase_data_analysis");
        // The key may not be found, and in that case the summary update is skipped.
        if(analyticsPref != null) {
            analyticsPref.setSummary(SVSUtils.getString(SVSPrefUtils.INSTANCE.getFirebaseAnalyticsEnabled() ? R.string.common_on : R.string.common_off));
        }
    }
}
