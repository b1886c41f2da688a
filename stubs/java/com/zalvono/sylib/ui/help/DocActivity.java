package com.zalvono.sylib.ui.help;

import android.app.Activity;

/**
 * Stand-in for the maker's help library's document screen (the library is in no file here): an
 * activity whose toolbar title the document list sets.
 */
public class DocActivity extends Activity {
    public void updateToolBarTitle(CharSequence title) {
        setTitle(title);
    }
}
