/*
 * Fills ShortcutEditActivity's list and two button fields from a view tree and clears them again
 * on unbind. Each lookup is required, so a missing id or a view of the wrong type throws as soon
 * as binding runs.
 */
package com.zalvono.dscam.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.svslib.ui.R;

public class ShortcutEditActivity_ViewBinding implements Unbinder {
    private ShortcutEditActivity target;

    public ShortcutEditActivity_ViewBinding(ShortcutEditActivity target) {
        // With no explicit source, the window's decor view serves as the root for all lookups.
        this(target, target.getWindow().getDecorView());
    }

    public ShortcutEditActivity_ViewBinding(ShortcutEditActivity target, View source) {
        this.target = target;

        // The list id comes from the imported library R class, while the button ids below are
        // qualified with the app's own R.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mButtonCancel = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.reorder_cancel, "field 'mButtonCancel'", TextView.class);
        target.mButtonFinish = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.reorder_finish, "field 'mButtonFinish'", TextView.class);
    }

    @Override
    public void unbind() {
        ShortcutEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a second unbind hits the check above and throws
        // instead of silently repeating.
        this.target = null;

        target.mRecyclerView = null;
        target.mButtonCancel = null;
        target.mButtonFinish = null;
    }
}
