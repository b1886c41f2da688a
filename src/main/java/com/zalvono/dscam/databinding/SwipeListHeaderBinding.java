/*
 * Binds the swipe list header layout: a FrameLayout root with a container FrameLayout and a title
 * TextView inside it. inflate creates the view detached, attaches it to parent only on request,
 * and passes the root to bind. bind looks up the container first and then the title. It throws
 * with the resource name of the first view it cannot find, so callers get either all three
 * references or none.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class SwipeListHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout swipeableContainer;

  @NonNull
  public final TextView swipeableTitle;

  private SwipeListHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout swipeableContainer, @NonNull TextView swipeableTitle) {
    this.rootView = rootView;
    this.swipeableContainer = swipeableContainer;
    this.swipeableTitle = swipeableTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwipeListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwipeListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the returned view. parent, if present, only
    // supplies layout params until the explicit addView below.
    View root = inflater.inflate(R.layout.swipe_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwipeListHeaderBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so the exception names the view that failed. If
    // swipeable_container is missing, the title is never looked up and the message names
    // swipeable_container.
    missingId: {
      id = R.id.swipeable_container;
      FrameLayout swipeableContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeableContainer == null) {
        break missingId;
      }

      id = R.id.swipeable_title;
      TextView swipeableTitle = ViewBindings.findChildViewById(rootView, id);
      if (swipeableTitle == null) {
        break missingId;
      }

      // The root is cast rather than looked up because it is the view that was passed in. A
      // non-FrameLayout root throws ClassCastException here.
      return new SwipeListHeaderBinding((FrameLayout) rootView, swipeableContainer, swipeableTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
