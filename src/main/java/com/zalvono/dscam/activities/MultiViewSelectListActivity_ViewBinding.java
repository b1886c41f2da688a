/*
 * Wires four views from the activity's layout into the fields of a MultiViewSelectListActivity and
 * later clears them. Construction looks each view up by id under a root view and assigns it;
 * unbind releases the activity reference and nulls the same fields, and can run only once per
 * binding.
 */
package com.zalvono.dscam.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.svslib.ui.R;

public class MultiViewSelectListActivity_ViewBinding implements Unbinder {
    private MultiViewSelectListActivity target;

    public MultiViewSelectListActivity_ViewBinding(MultiViewSelectListActivity target) {
        // Searches the window's decor view, so the activity's layout must already be set when this
        // runs.
        this(target, target.getWindow().getDecorView());
    }

    public MultiViewSelectListActivity_ViewBinding(MultiViewSelectListActivity target, View source) {
        this.target = target;

        // Each lookup throws at construction if the id is absent or the view has another type; the
        // quoted field name appears in that error.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mImgSelectAll = Utils.findRequiredViewAsType(source, R.id.img_select_all, "field 'mImgSelectAll'", ImageView.class);
        target.mTxtSelectCount = Utils.findRequiredViewAsType(source, R.id.txt_select_count, "field 'mTxtSelectCount'", TextView.class);
        target.mTxtSelectFinish = Utils.findRequiredViewAsType(source, R.id.txt_select_finish, "field 'mTxtSelectFinish'", TextView.class);
    }

    @Override
    public void unbind() {
        MultiViewSelectListActivity target = this.target;
        // The target is taken and cleared first, so a second unbind fails here instead of nulling
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mImgSelectAll = null;
        target.mTxtSelectCount = null;
        target.mTxtSelectFinish = null;
    }
}
