/*
 * Builds the settings screen in code rather than from XML. A login section shows Common.m_strDSIP
 * as its title and Common.m_strAccount as its summary. A document section holds two entries that
 * each open DocumentActivity. Each entry passes a different string under the TYPE key.
 */
package com.zalvono.dscam;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

public class SettingActivity extends PreferenceActivity {
	public static final String	TYPE = "type";
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setPreferenceScreen(createPreferenceHierarchy());
	}
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		
		// Login information category
		PreferenceCategory infoPrefCat = new PreferenceCategory(this);
		infoPrefCat.setTitle(R.string.setting_login_information);
		root.addPreference(infoPrefCat);
		
		// Login user data
		Preference loginPref = new Preference(this);
		loginPref.setTitle(Common.m_strDSIP);
		loginPref.setSummary(Common.m_strAccount);
		// Display only, so tapping the login row does nothing.
		loginPref.setSelectable(false);
		infoPrefCat.addPreference(loginPref);
		
		// Document category
		PreferenceCategory docuPrefCat = new PreferenceCategory(this);
		docuPrefCat.setTitle(R.string.document_title);
		root.addPreference(docuPrefCat);
		
		// Document: Help
		Preference helpPref = new Preference(this);
		helpPref.setTitle(R.string.document_help);	
		helpPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent it = new Intent(SettingActivity.this, DocumentActivity.class);
				// Both document entries use the TYPE key and differ only in this string, so
				// another document entry needs just a new value here.
				it.putExtra(TYPE, "Help");
				SettingActivity.this.startActivity(it);
				// Returning true marks the click as handled.
				return true;
			}
		});
		docuPrefCat.addPreference(helpPref);
		
		// Document: About
		Preference aboutPref = new Preference(this);
		aboutPref.setTitle(R.string.document_about);	
		aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent it = new Intent(SettingActivity.this, DocumentActivity.class);
				it.putExtra(TYPE, "About");
				SettingActivity.this.startActivity(it);
				return true;
			}
		});
		docuPrefCat.addPreference(aboutPref);
				
		return root;
	}
}
