package com.zalvono.lib.preference;

import android.preference.PreferenceActivity;

/**
 * Base of the older tablet settings screen: a PreferenceActivity with headers.
 */
public class SynoPreferenceActivity extends PreferenceActivity {
}
