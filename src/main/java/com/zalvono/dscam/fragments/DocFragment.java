/*
 * Lists four help topics from pref_doc. A tap opens a HelpFragment for that topic in the container
 * and sets the toolbar title to the tapped preference's title.
 */
package com.zalvono.dscam.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.zalvono.dscam.R;
import com.zalvono.sylib.ui.help.DocActivity;
import com.zalvono.sylib.ui.help.HelpFragment;

public class DocFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_doc);

        findPreference("WhatsNew").setOnPreferenceClickListener((preference)-> loadFragment("WhatsNew"));
        findPreference("FAQ").setOnPreferenceClickListener((preference)-> loadFragment("FAQ"));
        findPreference("Help").setOnPreferenceClickListener((preference)-> loadFragment("Help"));
        findPreference("About").setOnPreferenceClickListener((preference)-> loadFragment("About"));
    }

    /**
     * Assumes the host activity is a DocActivity. The transaction joins the back stack so Back
     * returns to the topic list, and returning true marks the click handled.
     */
    private boolean loadFragment(String key) {
        ((DocActivity) getActivity()).updateToolBarTitle(findPreference(key).getTitle());
        HelpFragment fragment =  HelpFragment.newInstance(key, "DScam");
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();

        return true;
    }
}
