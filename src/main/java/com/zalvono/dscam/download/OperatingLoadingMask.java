/*
 * A non-cancelable loading dialog whose appearance can be deferred by 200 ms through a handler, so
 * operations that call dismiss within that window never show it on screen. delayShow posts one
 * shared runnable, dismiss removes it before closing, and hide only logs a warning and hides the
 * window.
 */
package com.zalvono.dscam.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.zalvono.dscam.R;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;

public class OperatingLoadingMask extends Dialog implements TagName {
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the mask must be
     * built on a looper thread such as the UI thread, and the delayed show runs there.
     */
    private final Handler mHandler = new Handler();

    public OperatingLoadingMask(Context context, int theme) {
        super(context, theme);
    }

    public static OperatingLoadingMask createLoadingMask(Context context) {
        OperatingLoadingMask loadingMask = new OperatingLoadingMask(context, R.style.DScam_OperatingLoadingMask);
        loadingMask.setContentView(R.layout.operating_loading_mask);
        loadingMask.setCancelable(false);

        return loadingMask;
    }

    public void delayShow() {
        // Calling this twice queues the same runnable twice; dismiss removes every queued copy
        // because they share one instance.
        mHandler.postDelayed(mRunnable, 200);
    }

    @Override
    public void dismiss() {
        // Removing the pending runnable first stops a delayed show from reopening the dialog after
        // it has been dismissed.
        mHandler.removeCallbacks(mRunnable);
        super.dismiss();
    }

    @Override
    public void hide() {
        // hide leaves any pending delayed show queued, which is why dismiss is the expected call.
        LogUtility.e(getTagName(), "Please call dismiss instead");
        super.hide();
    }

    /**
     * Exceptions from show are logged and swallowed, so a show that fires after its window can no
     * longer be shown does not crash the handler's thread.
     */
    private final Runnable mRunnable = () -> {
        try {
            show();
        } catch (Exception e) {
            LogUtility.e(getTagName(), "Show operating loading mask failed Exception", e);
        }
    };
}
