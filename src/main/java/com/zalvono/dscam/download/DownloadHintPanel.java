/*
 * A bottom panel showing "current of total" download text, with an inner container whose height
 * DownloadController animates. Both views are found in onFinishInflate, so setCount and
 * getContentLayout work only after inflation.
 */
package com.zalvono.dscam.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvono.dscam.R;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;

public class DownloadHintPanel extends ConstraintLayout {

    private TextView mText = null;
    private LinearLayout mContentLayout = null;

    public DownloadHintPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText = findViewById(R.id.download_text);
        mContentLayout = findViewById(R.id.download_hint_panel_container);
    }

    public void setCount(int current, int total) {
        // Both numbers are passed as strings into the localized progress template.
        mText.setText(SVSStringUtilsKt.synoStr(R.string.str_downloading_progress_desc, getContext(),  Integer.toString(current), Integer.toString(total)));
    }

    public LinearLayout getContentLayout() {
        return mContentLayout;
    }
}
