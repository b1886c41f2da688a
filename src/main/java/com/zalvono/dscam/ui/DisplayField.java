/*
 * A LinearLayout that inflates the display_field layout into itself and shows one line of text
 * through setText. Every constructor calls initView after super, so the inner TextView is found
 * before any caller can set text.
 */
package com.zalvono.dscam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.dscam.R;

public class DisplayField extends LinearLayout {

    private TextView mTextview;

    public DisplayField(Context context) {
        super(context);
        initView(context);
    }

    public DisplayField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DisplayField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Needs the display_field layout to hold a TextView with id text_view.
     */
    public void setText(String text) {
        mTextview.setText(text);
    }

    private void initView(Context context) {
        // Passing this as root attaches the inflated children directly here, so findViewById on
        // the next line can reach text_view.
        LayoutInflater.from(context).inflate(R.layout.display_field, this);
        mTextview = findViewById(R.id.text_view);
    }

}
