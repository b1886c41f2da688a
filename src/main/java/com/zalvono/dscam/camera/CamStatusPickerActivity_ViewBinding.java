/*
 * Binds four views from CamStatusPickerActivity's layout into the activity's fields, and nulls
 * those fields again on unbind. One constructor takes the window's decor view as the root, the
 * other takes a given root view, and both do all lookups at once.
 */
package com.zalvono.dscam.camera;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class CamStatusPickerActivity_ViewBinding implements Unbinder {
  private CamStatusPickerActivity target;

  public CamStatusPickerActivity_ViewBinding(CamStatusPickerActivity target) {
    // The window's decor view serves as the search root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public CamStatusPickerActivity_ViewBinding(CamStatusPickerActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and have the stated type; the quoted field name
    // identifies it in the resulting error.
    target.mSwitchAny = Utils.findRequiredViewAsType(source, R.id.switch_any, "field 'mSwitchAny'", Switch.class);
    target.mLayoutAny = Utils.findRequiredViewAsType(source, R.id.layout_any, "field 'mLayoutAny'", ConstraintLayout.class);
    target.mLayoutListFilter = Utils.findRequiredViewAsType(source, R.id.layout_list_filters, "field 'mLayoutListFilter'", CamStatusFilterListView.class);
    target.mListFilter = Utils.findRequiredViewAsType(source, R.id.list_filters, "field 'mListFilter'", ListView.class);
  }

  @Override
  public void unbind() {
    CamStatusPickerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call throw at the check above.
    this.target = null;

    target.mSwitchAny = null;
    target.mLayoutAny = null;
    target.mLayoutListFilter = null;
    target.mListFilter = null;
  }
}
