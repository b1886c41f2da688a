/*
 * Binds the bottom_menu layout, a CoordinatorLayout root holding a nested scroll view and an
 * included menu content layout. bind finds the scroll view, then the content root, and hands that
 * root to BottomMenuContainerContentBinding.bind, which performs its own lookups. The result holds
 * both the scroll view and the nested content binding, so callers reach the content views through
 * it.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class BottomMenuBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final NestedScrollView bottomMenuContainer;

  /**
   * A nested binding rather than a view; its own root and children are reached through its fields
   * and getRoot.
   */
  @NonNull
  public final BottomMenuContainerContentBinding bottomMenuListContainer;

  private BottomMenuBinding(@NonNull CoordinatorLayout rootView,
      @NonNull NestedScrollView bottomMenuContainer,
      @NonNull BottomMenuContainerContentBinding bottomMenuListContainer) {
    this.rootView = rootView;
    this.bottomMenuContainer = bottomMenuContainer;
    this.bottomMenuListContainer = bottomMenuListContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root for bind; a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.bottom_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomMenuBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // The scroll view is checked first; if it is absent, the content layout is never looked up.
    missingId: {
      id = R.id.bottom_menu_container;
      NestedScrollView bottomMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuContainer == null) {
        break missingId;
      }

      id = R.id.bottom_menu_list_container;
      View bottomMenuListContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuListContainer == null) {
        break missingId;
      }
      // The nested bind casts the found view to BottomMenuContainerView and requires all eight of
      // its children. A failure there surfaces as a ClassCastException, or as that binding's own
      // NullPointerException naming a content id, rather than through the message below.
      BottomMenuContainerContentBinding binding_bottomMenuListContainer = BottomMenuContainerContentBinding.bind(bottomMenuListContainer);

      return new BottomMenuBinding((CoordinatorLayout) rootView, bottomMenuContainer,
          binding_bottomMenuListContainer);
    }
    // Reached only by a break for bottom_menu_container or bottom_menu_list_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
