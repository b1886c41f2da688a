/*
 * Connects a BottomMenuIconItemView's icon ImageView and description TextView to their layout
 * views by id, and nulls both fields on unbind(), following ButterKnife's Unbinder contract.
 */
package com.zalvono.dscam.views;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class BottomMenuIconItemView_ViewBinding implements Unbinder {
    private BottomMenuIconItemView target;

    @UiThread
    public BottomMenuIconItemView_ViewBinding(BottomMenuIconItemView target) {
        // Searches the target view itself for the child ids.
        this(target, target);
    }

    @UiThread
    public BottomMenuIconItemView_ViewBinding(BottomMenuIconItemView target, View source) {
        this.target = target;

        // findRequiredViewAsType fails at once if the id is absent or the view has a different
        // type, so a layout change surfaces here and not later.
        target.mMenuIcon = Utils.findRequiredViewAsType(source, R.id.menu_icon, "field 'mMenuIcon'", ImageView.class);
        target.mIconDesc = Utils.findRequiredViewAsType(source, R.id.menu_icon_desc, "field 'mIconDesc'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BottomMenuIconItemView target = this.target;
        // A second unbind() throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMenuIcon = null;
        target.mIconDesc = null;
    }
}
