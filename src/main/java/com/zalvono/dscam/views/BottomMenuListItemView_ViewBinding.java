/*
 * Fills a list item's description text and check icon fields from views found in its layout, and
 * nulls both in unbind; the binding holds the target until then, and a repeated unbind throws.
 */
package com.zalvono.dscam.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class BottomMenuListItemView_ViewBinding implements Unbinder {
  private BottomMenuListItemView target;

  public BottomMenuListItemView_ViewBinding(BottomMenuListItemView target) {
    this(target, target);
  }

  /**
   * The source can be a different hierarchy from the target; both lookups must succeed or
   * construction fails.
   */
  public BottomMenuListItemView_ViewBinding(BottomMenuListItemView target, View source) {
    this.target = target;

    target.mTxtDesc = Utils.findRequiredViewAsType(source, R.id.text_desc, "field 'mTxtDesc'", TextView.class);
    target.mIconChecker = Utils.findRequiredViewAsType(source, R.id.icon_checker, "field 'mIconChecker'", ImageView.class);
  }

  @Override
  public void unbind() {
    BottomMenuListItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtDesc = null;
    target.mIconChecker = null;
  }
}
