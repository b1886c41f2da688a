/*
 * Binds one bottom-menu item layout, whose root is a BottomMenuIconItemView containing an icon
 * image and a description text. inflate builds the tree and bind finds the icon, then the
 * description. It returns the binding only when both exist.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.BottomMenuIconItemView;

/**
 * A view binding to allow interaction with views without having to use findViewById.
 */
public final class ItemBottomMenuIconBinding implements ViewBinding {
  /**
   * This field is private; getRoot returns it with its concrete BottomMenuIconItemView type.
   */
  @NonNull
  private final BottomMenuIconItemView rootView;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final TextView menuIconDesc;

  private ItemBottomMenuIconBinding(@NonNull BottomMenuIconItemView rootView,
      @NonNull ImageView menuIcon, @NonNull TextView menuIconDesc) {
    this.rootView = rootView;
    this.menuIcon = menuIcon;
    this.menuIconDesc = menuIconDesc;
  }

  @Override
  @NonNull
  public BottomMenuIconItemView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBottomMenuIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBottomMenuIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params at inflation. The root is attached below only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_bottom_menu_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBottomMenuIconBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported by name.
    int id;
    // A break leaves id at the failed lookup. For example, if only menu_icon_desc is missing, the
    // message names menu_icon_desc.
    missingId: {
      id = R.id.menu_icon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.menu_icon_desc;
      TextView menuIconDesc = ViewBindings.findChildViewById(rootView, id);
      if (menuIconDesc == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a
      // BottomMenuIconItemView.
      return new ItemBottomMenuIconBinding((BottomMenuIconItemView) rootView, menuIcon,
          menuIconDesc);
    }
    // getResourceName turns the failing numeric ID into its full resource name, so the error says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
