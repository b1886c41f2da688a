/*
 * Binds the activity_filter_toolbar layout, a LinearLayout root holding a FrameLayout, an androidx
 * Toolbar, two TextViews and a plain View. inflate builds the tree and calls bind, which finds the
 * five children by id in order. The private constructor runs only after every lookup succeeds, so
 * no field of a returned binding is null.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivityFilterToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView toolbarCancel;

  /**
   * This is the androidx appcompat Toolbar, not android.widget.Toolbar; bind casts the lookup to
   * this type, so a platform Toolbar with the same id would throw ClassCastException.
   */
  @NonNull
  public final Toolbar toolbarEventFilter;

  @NonNull
  public final TextView toolbarFinish;

  @NonNull
  public final View toolbarShadow;

  private ActivityFilterToolbarBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout container, @NonNull TextView toolbarCancel,
      @NonNull Toolbar toolbarEventFilter, @NonNull TextView toolbarFinish,
      @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.container = container;
    this.toolbarCancel = toolbarCancel;
    this.toolbarEventFilter = toolbarEventFilter;
    this.toolbarFinish = toolbarFinish;
    this.toolbarShadow = toolbarShadow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFilterToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFilterToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false returns the inflated root itself while still deriving
    // layout params from parent; addView then attaches only when asked, which needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.activity_filter_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFilterToolbarBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.container;
      // Lookups follow the field order, so with both container and toolbar_shadow absent the
      // exception names container.
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.toolbar_cancel;
      TextView toolbarCancel = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCancel == null) {
        break missingId;
      }

      id = R.id.toolbar_event_filter;
      Toolbar toolbarEventFilter = ViewBindings.findChildViewById(rootView, id);
      if (toolbarEventFilter == null) {
        break missingId;
      }

      id = R.id.toolbar_finish;
      TextView toolbarFinish = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFinish == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // Requires a LinearLayout root; any other root type throws ClassCastException here even
      // though all five children exist.
      return new ActivityFilterToolbarBinding((LinearLayout) rootView, container, toolbarCancel,
          toolbarEventFilter, toolbarFinish, toolbarShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
