/*
 * Wraps an inflated item_bottom_menu_list layout whose root is a BottomMenuListItemView, and holds
 * direct references to its five required child views. Callers get an instance from either inflate
 * overload, which inflates the layout and hands the root to bind, or by calling bind on a view
 * they inflated themselves. bind looks each child up by id once and throws a NullPointerException
 * naming the first id it cannot find, so a built instance never carries a null field.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.BottomMenuListItemView;

public final class ItemBottomMenuListBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, whose covariant return type lets callers use
   * BottomMenuListItemView methods without a cast.
   */
  @NonNull
  private final BottomMenuListItemView rootView;

  @NonNull
  public final FrameLayout customWidget;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView iconChecker;

  @NonNull
  public final TextView textDesc;

  /**
   * Private, so bind is the only way to create an instance, and bind calls it only after every
   * lookup has succeeded.
   */
  private ItemBottomMenuListBinding(@NonNull BottomMenuListItemView rootView,
      @NonNull FrameLayout customWidget, @NonNull View divider, @NonNull ImageView icon,
      @NonNull ImageView iconChecker, @NonNull TextView textDesc) {
    this.rootView = rootView;
    this.customWidget = customWidget;
    this.divider = divider;
    this.icon = icon;
    this.iconChecker = iconChecker;
    this.textDesc = textDesc;
  }

  @Override
  @NonNull
  public BottomMenuListItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBottomMenuListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBottomMenuListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the new root, but attachToRoot is false so inflate
    // returns the item itself rather than the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.item_bottom_menu_list, parent, false);
    if (attachToParent) {
      // parent must be non-null here; a null parent with attachToParent true throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBottomMenuListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.custom_widget;
      FrameLayout customWidget = ViewBindings.findChildViewById(rootView, id);
      if (customWidget == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_checker;
      ImageView iconChecker = ViewBindings.findChildViewById(rootView, id);
      if (iconChecker == null) {
        break missingId;
      }

      id = R.id.text_desc;
      TextView textDesc = ViewBindings.findChildViewById(rootView, id);
      if (textDesc == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a BottomMenuListItemView, even when
      // all five children were found.
      return new ItemBottomMenuListBinding((BottomMenuListItemView) rootView, customWidget, divider,
          icon, iconChecker, textDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
