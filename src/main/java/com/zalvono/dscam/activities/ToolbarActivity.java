package com.zalvono.dscam.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.zalvono.dscam.utils.SVSInsetsHelper;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.ui.utils.SVSUiUtils;

/**
 * Base activity for screens with a toolbar. On create it updates status bar visibility and applies
 * window insets to the root view, and setToolBar installs a toolbar as the action bar. The home
 * button acts as back, and on phones the status bar is shown in portrait and hidden in landscape
 * after configuration changes.
 */
@Deprecated
abstract public class ToolbarActivity extends BasicActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SynoUtils.updateStatusBarVisibility(this);
        SVSInsetsHelper.applyWindowInsetsOnBaseActivity(SVSUiUtils.getRootView(this));
    }


    private Toolbar mToolBar;

    public void setToolBar(final int res) {
        // res must name a Toolbar in the current content view, so call this after setContentView;
        // the reference is kept for getToolBar.
        setSupportActionBar(mToolBar = findViewById(res));
    }

    /** The toolbar setToolBar set as the action bar. */
    public Toolbar getToolBar() {
        return mToolBar;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showHideStatusBar(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:
                // The up arrow acts like back, and the event still goes on to super.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showHideStatusBar(Configuration config) {
        // Tablets keep the status bar as it is, and orientations other than portrait or landscape
        // change nothing.
        if (!SVSUiUtils.INSTANCE.isTablet()) {
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                SynoUtils.setStatusBarVisibility(this, true);
            } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                SynoUtils.setStatusBarVisibility(this, false);
            }
        }
    }
}
