package com.zalvono.sylib.ui3.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the maker's UI library helper that builds the support page link (the library is in
 * no file here): an intent that views the vendor's support page in a browser.
 */
public class SupportUrlUtil {
    public static final String SUPPORT_URL = "https://www.vendor.example/support";

    public static Intent getSupportIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(SUPPORT_URL));
    }
}
