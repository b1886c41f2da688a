/*
 * Sets the fragment's layout field from a view found under a given root view, and clears that
 * field when unbound.
 */
package com.zalvono.dscam.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class MultiViewPageFragment_ViewBinding implements Unbinder {
  private MultiViewPageFragment target;

  @UiThread
  public MultiViewPageFragment_ViewBinding(MultiViewPageFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or not a ConstraintLayout; the quoted text names the field in
    // the error.
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.layout_player_items, "field 'mMainLayout'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MultiViewPageFragment target = this.target;
    // Because the target is nulled below, a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMainLayout = null;
  }
}
