/*
 * Connects the offline license screen to its toolbar. The one-argument constructor searches the
 * activity's whole window decor view, the two-argument one searches a given root, and unbind drops
 * the reference.
 */
package com.zalvono.dscam.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class OfflineLicenseActivity_ViewBinding implements Unbinder {
  private OfflineLicenseActivity target;

  @UiThread
  public OfflineLicenseActivity_ViewBinding(OfflineLicenseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OfflineLicenseActivity_ViewBinding(OfflineLicenseActivity target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.offline_license_tool_bar, "field 'mToolBar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflineLicenseActivity target = this.target;
    // Unbinding twice throws, since the first call nulls the target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
  }
}
