/*
 * Connects the offline license list fragment to its list view: the constructor finds the required
 * view by id under the given root and stores it in the fragment's field, and unbind later drops
 * that reference.
 */
package com.zalvono.dscam.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.OfflineLicenseListView;

public class OfflineLicenseActivity$OfflineLicenseListFragment_ViewBinding implements Unbinder {
  private OfflineLicenseActivity.OfflineLicenseListFragment target;

  @UiThread
  public OfflineLicenseActivity$OfflineLicenseListFragment_ViewBinding(OfflineLicenseActivity.OfflineLicenseListFragment target,
      View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.fragment_offline_license_list, "field 'mListView'", OfflineLicenseListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflineLicenseActivity.OfflineLicenseListFragment target = this.target;
    // A second unbind finds the target already nulled and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
