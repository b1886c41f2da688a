/*
 * Looks up the container's two LinearLayout children and its shadow view by resource id and stores
 * them in the target's fields, then sets those fields to null in unbind. Binding happens once, in
 * the constructor, and unbind can run only once, because a second call finds no target and throws.
 */
package com.zalvono.dscam.views;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class BottomMenuContainerView_ViewBinding implements Unbinder {
  private BottomMenuContainerView target;

  public BottomMenuContainerView_ViewBinding(BottomMenuContainerView target) {
    // Uses the view itself as the root in which the child ids are searched.
    this(target, target);
  }

  public BottomMenuContainerView_ViewBinding(BottomMenuContainerView target, View source) {
    this.target = target;

    target.mListItemContainer = Utils.findRequiredViewAsType(source, R.id.layout_list_container, "field 'mListItemContainer'", LinearLayout.class);
    target.mIconItemContainer = Utils.findRequiredViewAsType(source, R.id.layout_icon_container, "field 'mIconItemContainer'", LinearLayout.class);
    // The shadow is kept as a plain View, so no class check is made for it.
    target.mIconMenuShadow = Utils.findRequiredView(source, R.id.icon_menu_shadow, "field 'mIconMenuShadow'");
  }

  @Override
  public void unbind() {
    BottomMenuContainerView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListItemContainer = null;
    target.mIconItemContainer = null;
    target.mIconMenuShadow = null;
  }
}
