/*
 * Adds one tab to the given TabHost under the tag, with the view as its indicator and the intent
 * as its content.
 */
package com.zalvono.dscam;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

public class TabMenuCreator {
    public static void AddOneTab(TabHost tabHost, String tag, Intent intent, View view) {
        TabHost.TabSpec spec = tabHost.newTabSpec(tag).setIndicator(view).setContent(intent);
        tabHost.addTab(spec);
    }

}
