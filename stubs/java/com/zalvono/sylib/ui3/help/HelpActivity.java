package com.zalvono.sylib.ui3.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the maker's help library's what's-new screen (the library and its pages are in no
 * file here): it shows no page and goes straight on to the activity its "nextActivityIntent" extra
 * names.
 */
public class HelpActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent next = getIntent().getParcelableExtra("nextActivityIntent");
        if (next != null) {
            startActivity(next);
        }
        finish();
    }
}
