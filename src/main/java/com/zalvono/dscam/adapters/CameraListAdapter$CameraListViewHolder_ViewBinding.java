/*
 * Wires the view holder's owner-name TextView from the row view after the base binding runs, and
 * nulls it on unbind before the base clears its own fields.
 */
package com.zalvono.dscam.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class CameraListAdapter$CameraListViewHolder_ViewBinding extends CameraBaseAdapter$CameraViewHolder_ViewBinding {
    private CameraListAdapter.CameraListViewHolder target;

    public CameraListAdapter$CameraListViewHolder_ViewBinding(CameraListAdapter.CameraListViewHolder target, View source) {
        super(target, source);
        this.target = target;

        // Throws if owner_ds_name is absent or not a TextView.
        target.mOwnerDsName = Utils.findRequiredViewAsType(source, R.id.owner_ds_name, "field 'mOwnerDsName'", TextView.class);
    }

    @Override
    public void unbind() {
        CameraListAdapter.CameraListViewHolder target = this.target;
        // The first unbind nulls target, so any later call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mOwnerDsName = null;

        super.unbind();
    }
}
