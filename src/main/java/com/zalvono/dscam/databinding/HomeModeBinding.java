/*
 * Binds the home mode layout: a ScrollView root holding an included empty-state view and a
 * FrameLayout with ID preference_container. bind finds the empty view first and wraps it in
 * EmptyStyleViewBinding, then finds the container. It throws with the resource name of the first
 * missing ID.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

/**
 * A view binding to allow interaction with views without having to use findViewById.
 */
public final class HomeModeBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Holds the binding built from the empty_view child rather than the view itself.
   */
  @NonNull
  public final EmptyStyleViewBinding emptyView;

  @NonNull
  public final FrameLayout preferenceContainer;

  private HomeModeBinding(@NonNull ScrollView rootView, @NonNull EmptyStyleViewBinding emptyView,
      @NonNull FrameLayout preferenceContainer) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.preferenceContainer = preferenceContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so the parent only shapes its layout params. attachToParent
    // true needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.home_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeModeBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.empty_view;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }
      // The empty view is wrapped before the container lookup, so any exception from
      // EmptyStyleViewBinding.bind surfaces even when preference_container is also missing.
      EmptyStyleViewBinding binding_emptyView = EmptyStyleViewBinding.bind(emptyView);

      id = R.id.preference_container;
      FrameLayout preferenceContainer = ViewBindings.findChildViewById(rootView, id);
      if (preferenceContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ScrollView.
      return new HomeModeBinding((ScrollView) rootView, binding_emptyView, preferenceContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
