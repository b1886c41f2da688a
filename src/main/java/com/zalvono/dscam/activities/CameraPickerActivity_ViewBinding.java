/*
 * Connects CameraPickerActivity's four view fields to views in the activity's layout and clears
 * them again. The one-argument constructor searches the window's decor view. The two-argument one
 * looks up each id in the given root and assigns the cast view to the target's field, failing when
 * a required view is absent. unbind nulls the same fields and may run only once per binding.
 */
package com.zalvono.dscam.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.CameraFilterListView;

public class CameraPickerActivity_ViewBinding implements Unbinder {
  private CameraPickerActivity target;

  @UiThread
  public CameraPickerActivity_ViewBinding(CameraPickerActivity target) {
    // Defaults the search root to the whole window, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraPickerActivity_ViewBinding(CameraPickerActivity target, View source) {
    this.target = target;

    target.mSwitchAny = Utils.findRequiredViewAsType(source, R.id.switch_any, "field 'mSwitchAny'", Switch.class);
    target.mLayoutAny = Utils.findRequiredViewAsType(source, R.id.layout_any, "field 'mLayoutAny'", ConstraintLayout.class);
    target.mLayoutListFilter = Utils.findRequiredViewAsType(source, R.id.layout_list_filters, "field 'mLayoutListFilter'", CameraFilterListView.class);
    target.mListFilter = Utils.findRequiredViewAsType(source, R.id.list_filters, "field 'mListFilter'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraPickerActivity target = this.target;
    // A second unbind call finds target already nulled and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwitchAny = null;
    target.mLayoutAny = null;
    target.mLayoutListFilter = null;
    target.mListFilter = null;
  }
}
