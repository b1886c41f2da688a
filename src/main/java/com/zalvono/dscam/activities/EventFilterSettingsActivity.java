package com.zalvono.dscam.activities;

import android.os.Bundle;

import com.zalvono.dscam.R;
import com.zalvono.dscam.fragments.EventFilterSettingsFragment;

/**
 * Hosts the event list's filter settings (EventFilterSettingsFragment), opened from the event
 * list's filter item.
 */
public class EventFilterSettingsActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.str_event_filter);

        // The settings are a platform PreferenceFragment, so they go through the platform manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new EventFilterSettingsFragment())
                    .commit();
        }
    }
}
