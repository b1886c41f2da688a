/*
 * A preference row that shows a text value in its text_view_summary view. The value is kept in
 * mText, so it can be set before the row exists and is applied again each time the row is bound.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalvono.dscam.R;

public class TextPreference extends Preference {
    private TextView mTextView = null;

    private CharSequence mText = "";

    public TextPreference(Context context) {
        super(context);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View listitemView) {
        super.onBindView(listitemView);

        // The view is looked up again on each bind, since the row view passed in may differ;
        // setText then pushes the stored text into it.
        mTextView = listitemView.findViewById(R.id.text_view_summary);

        setText(mText);
    }

    public void setText(CharSequence newValue) {
        mText = newValue;
        // Before the first bind there is no view, so the text is only stored.
        if (mTextView != null) {
            mTextView.setText(mText);
        }
    }
}
