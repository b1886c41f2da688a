/*
 * A RecyclerView that lays its items out as one vertical list in normal order, set up by init()
 * from both constructors.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeListView extends RecyclerView {
    private LinearLayoutManager mLayoutMgr;

    public SwipeListView(Context context) {
        super(context);
        init();
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * This runs during construction, so a subclass override runs before that subclass's own fields
     * are initialized.
     */
    protected void init() {
        mLayoutMgr = new LinearLayoutManager(getContext(), VERTICAL, false);
        setLayoutManager(mLayoutMgr);
    }
}
