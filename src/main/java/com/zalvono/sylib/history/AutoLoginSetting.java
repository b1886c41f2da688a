package com.zalvono.sylib.history;

import android.content.Context;

import com.zalvono.svslib.core.util.SVSPrefUtils;

/**
 * Whether the app logs in by itself on its next start: it does while a login is stored, which
 * logging out clears.
 */
public class AutoLoginSetting {
    private final Context mContext;

    public AutoLoginSetting(Context context) {
        mContext = context;
    }

    public boolean isAutoLogin() {
        return SVSPrefUtils.INSTANCE.getCurrentLoginData(mContext) != null;
    }
}
