/*
 * ButterKnife-style binder that, on construction, fills the two view fields of
 * BaseAnimaPopupWindow from a source view, and on unbind clears them and its own target reference.
 */
package com.zalvono.dscam.widgets;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.BottomMenuContainerView;

public class BaseAnimaPopupWindow_ViewBinding implements Unbinder {
  private BaseAnimaPopupWindow target;

  @UiThread
  public BaseAnimaPopupWindow_ViewBinding(BaseAnimaPopupWindow target, View source) {
    this.target = target;

    // Optional lookup: a missing bottom_menu_container leaves the field null rather than failing.
    target.mActionContainer = Utils.findOptionalViewAsType(source, R.id.bottom_menu_container, "field 'mActionContainer'", NestedScrollView.class);
    // Required lookup: ButterKnife throws when bottom_menu_list_container is absent, naming the
    // field in the message.
    target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.bottom_menu_list_container, "field 'mContentContainer'", BottomMenuContainerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseAnimaPopupWindow target = this.target;
    // A second unbind throws because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionContainer = null;
    target.mContentContainer = null;
  }
}
