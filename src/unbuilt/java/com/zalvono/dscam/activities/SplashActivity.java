/*
 * Customizes the base splash screen: it supplies the background layout and a guard activity name,
 * turns off the what's-new screen and the wizard, and limits the HTTPS login check to one target
 * name. The what's-new intent opens HelpActivity with type and app-name extras.
 */
package com.zalvono.dscam.activities;

import android.content.Intent;
import android.os.Bundle;

import com.zalvono.dscam.R;
import com.zalvono.sylib.ui3.help.HelpActivity;

public class SplashActivity extends CustomizedAbsSplashActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean checkLoginForHttps(String targetUIActivityName) {
        // The comparison ignores case, so any capitalization of this name returns true; every
        // other name returns false, and a null argument would throw.
        return targetUIActivityName.equalsIgnoreCase("synocams");
    }

    @Override
    protected Intent getWhatsNewIntent() {
        Intent helpIntent = new Intent(this, HelpActivity.class);
        helpIntent.putExtra("type", "WhatsNew");
        helpIntent.putExtra("appName", "DScam");
        return helpIntent;
    }

    @Override
    public int getBackgroundLayoutId() {
        return R.layout.splash;
    }

    @Override
    public String getEmptyGuardActivityName() {
        return "com.zalvono.dscam.EMPTY";
    }

    @Override
    protected boolean isSupportWhatsNew() {
        // Returning false here is separate from getWhatsNewIntent, which still builds a complete
        // intent.
        return false;
    }

    @Override
    protected boolean needShowWizard() {
        return false;
    }
}
