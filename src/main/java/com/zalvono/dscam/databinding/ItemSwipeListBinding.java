/*
 * Binds the item_swipe_list row, a FrameLayout that holds a swipeable container and two
 * LinearLayout containers for left and right option buttons. inflate delegates to bind, which
 * finds all three by id before building the object. Callers can therefore fill the containers
 * without null checks.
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

public final class ItemSwipeListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout leftOptionButtonContainer;

  @NonNull
  public final LinearLayout rightOptionButtonContainer;

  @NonNull
  public final FrameLayout swipeableContainer;

  private ItemSwipeListBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout leftOptionButtonContainer,
      @NonNull LinearLayout rightOptionButtonContainer,
      @NonNull FrameLayout swipeableContainer) {
    this.rootView = rootView;
    this.leftOptionButtonContainer = leftOptionButtonContainer;
    this.rightOptionButtonContainer = rightOptionButtonContainer;
    this.swipeableContainer = swipeableContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSwipeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSwipeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using parent only for layout params keeps the row detached until the explicit addView, which
    // needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_swipe_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSwipeListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run left, right, then swipeable. The first null breaks out with id still set to
      // that view's id, and the rest are skipped.
      id = R.id.left_option_button_container;
      LinearLayout leftOptionButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftOptionButtonContainer == null) {
        break missingId;
      }

      id = R.id.right_option_button_container;
      LinearLayout rightOptionButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightOptionButtonContainer == null) {
        break missingId;
      }

      id = R.id.swipeable_container;
      FrameLayout swipeableContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeableContainer == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after all three children
      // were found.
      return new ItemSwipeListBinding((FrameLayout) rootView, leftOptionButtonContainer,
          rightOptionButtonContainer, swipeableContainer);
    }
    // getResourceName throws Resources.NotFoundException rather than returning null if id is
    // unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
