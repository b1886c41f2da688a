/*
 * Wraps the shortcut divider layout: a LinearLayout root with one FrameLayout child. inflate
 * creates the layout detached and may add it to a parent, and bind finds the one child or throws a
 * NullPointerException naming its id. The shortcut button bindings in this package reuse bind for
 * their included divider.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ShortcutPanelDividerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout shortcutDivider;

  private ShortcutPanelDividerBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout shortcutDivider) {
    this.rootView = rootView;
    this.shortcutDivider = shortcutDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortcutPanelDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout params; it must be non-null when attachToParent is true because addView
   * is then called on it.
   */
  @NonNull
  public static ShortcutPanelDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.shortcut_panel_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortcutPanelDividerBinding bind(@NonNull View rootView) {
    // With a single required child the check throws at once instead of using a labelled block.
    int id = R.id.shortcut_divider;
    FrameLayout shortcutDivider = ViewBindings.findChildViewById(rootView, id);
    if (shortcutDivider == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The root must be a LinearLayout, or this cast throws ClassCastException after the child was
    // found.
    return new ShortcutPanelDividerBinding((LinearLayout) rootView, shortcutDivider);
  }
}
