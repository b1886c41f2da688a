/*
 * Binds the activity_homemode_device_detail layout, a ScrollView root with one FrameLayout child.
 * inflate builds the tree and passes it to bind, which either returns the binding or throws when
 * that child is missing.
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

public final class ActivityHomemodeDeviceDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final FrameLayout preferenceContainer;

  private ActivityHomemodeDeviceDetailBinding(@NonNull ScrollView rootView,
      @NonNull FrameLayout preferenceContainer) {
    this.rootView = rootView;
    this.preferenceContainer = preferenceContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomemodeDeviceDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomemodeDeviceDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the ScrollView itself is returned, with layout params from
    // parent when one is given; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_homemode_device_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomemodeDeviceDetailBinding bind(@NonNull View rootView) {
    // With a single child there is no chain of lookups, so the missing-view check throws directly
    // instead of breaking out of a labeled block.
    int id = R.id.preference_container;
    FrameLayout preferenceContainer = ViewBindings.findChildViewById(rootView, id);
    if (preferenceContainer == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a ScrollView or this cast throws ClassCastException.
    return new ActivityHomemodeDeviceDetailBinding((ScrollView) rootView, preferenceContainer);
  }
}
