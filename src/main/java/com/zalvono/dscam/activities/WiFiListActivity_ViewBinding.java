/*
 * Binds WiFiListActivity's mListLayout to the view with id main_layout, searching the given source
 * view or, by default, the window's decor view; a missing or wrongly typed view fails inside
 * findRequiredViewAsType. unbind clears the field and may run only once, as a second call throws
 * IllegalStateException.
 */
package com.zalvono.dscam.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class WiFiListActivity_ViewBinding implements Unbinder {
  private WiFiListActivity target;

  public WiFiListActivity_ViewBinding(WiFiListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WiFiListActivity_ViewBinding(WiFiListActivity target, View source) {
    this.target = target;

    target.mListLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mListLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WiFiListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListLayout = null;
  }
}
