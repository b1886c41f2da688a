/*
 * Binds the picker activity's four view fields by id from a source view and clears them again on
 * unbind. Each lookup throws an exception naming the field if the id is missing or the view is of
 * another type. unbind may run once; a second call throws because the target has already been
 * dropped.
 */
package com.zalvono.dscam.recording;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.RecModeFilterListView;

public class RecModePickerActivity_ViewBinding implements Unbinder {
    private RecModePickerActivity target;

    @UiThread
    public RecModePickerActivity_ViewBinding(RecModePickerActivity target) {
        // With no source given, the search covers the activity's whole window decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RecModePickerActivity_ViewBinding(RecModePickerActivity target, View source) {
        this.target = target;

        target.mSwitchAny = Utils.findRequiredViewAsType(source, R.id.switch_any, "field 'mSwitchAny'", Switch.class);
        target.mLayoutAny = Utils.findRequiredViewAsType(source, R.id.layout_any, "field 'mLayoutAny'", ConstraintLayout.class);
        target.mLayoutListFilter = Utils.findRequiredViewAsType(source, R.id.layout_list_filters, "field 'mLayoutListFilter'", RecModeFilterListView.class);
        target.mListFilter = Utils.findRequiredViewAsType(source, R.id.list_filters, "field 'mListFilter'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecModePickerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target before clearing the fields makes any repeated unbind hit the check
        // above.
        this.target = null;

        target.mSwitchAny = null;
        target.mLayoutAny = null;
        target.mLayoutListFilter = null;
        target.mListFilter = null;
    }
}
