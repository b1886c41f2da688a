/*
 * Binds the five views of a shortcut-order row into the matching fields of a
 * ShortcutOrderViewHolder when it is constructed, and clears them on unbind, so the holder keeps
 * those references only between the two calls.
 */
package com.zalvono.dscam.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class ShortcutOrderAdapter$ShortcutOrderViewHolder_ViewBinding implements Unbinder {
  private ShortcutOrderAdapter.ShortcutOrderViewHolder target;

  public ShortcutOrderAdapter$ShortcutOrderViewHolder_ViewBinding(
      ShortcutOrderAdapter.ShortcutOrderViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the source view lacks the id or the found view is not of the given
    // class, so the row layout must contain all five views.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.shortcut_panel_edit_image, "field 'mImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.shortcut_panel_edit_title, "field 'mTitle'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.shortcut_panel_edit_content, "field 'mContent'", TextView.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.shortcut_panel_edit_switch, "field 'mSwitch'", Switch.class);
    target.mDragHandle = Utils.findRequiredViewAsType(source, R.id.drag_handle, "field 'mDragHandle'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ShortcutOrderAdapter.ShortcutOrderViewHolder target = this.target;
    // A second unbind fails here, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mTitle = null;
    target.mContent = null;
    target.mSwitch = null;
    target.mDragHandle = null;
  }
}
