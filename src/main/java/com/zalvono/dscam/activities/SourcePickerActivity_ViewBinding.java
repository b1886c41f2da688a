/*
 * Fills SourcePickerActivity's switch, container layout and two filter list fields from a view
 * tree, and nulls them on unbind. Every lookup is required and type-checked, so a missing id or a
 * mismatched view class throws during construction. unbind works once: it drops its target
 * reference first and throws IllegalStateException if called again.
 */
package com.zalvono.dscam.activities;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.SourceFilterListView;

public class SourcePickerActivity_ViewBinding implements Unbinder {
    private SourcePickerActivity target;

    public SourcePickerActivity_ViewBinding(SourcePickerActivity target) {
        // The decor view is the lookup root when the caller supplies no source view.
        this(target, target.getWindow().getDecorView());
    }

    public SourcePickerActivity_ViewBinding(SourcePickerActivity target, View source) {
        this.target = target;

        target.mSwitchAny = Utils.findRequiredViewAsType(source, R.id.switch_any, "field 'mSwitchAny'", Switch.class);
        target.mLayoutAny = Utils.findRequiredViewAsType(source, R.id.layout_any, "field 'mLayoutAny'", ConstraintLayout.class);
        // Two different ids feed two list fields here, one typed as SourceFilterListView and one
        // as a plain ListView.
        target.mLayoutListFilter = Utils.findRequiredViewAsType(source, R.id.layout_list_filters, "field 'mLayoutListFilter'", SourceFilterListView.class);
        target.mListFilter = Utils.findRequiredViewAsType(source, R.id.list_filters, "field 'mListFilter'", ListView.class);
    }

    @Override
    public void unbind() {
        SourcePickerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwitchAny = null;
        target.mLayoutAny = null;
        target.mLayoutListFilter = null;
        target.mListFilter = null;
    }
}
