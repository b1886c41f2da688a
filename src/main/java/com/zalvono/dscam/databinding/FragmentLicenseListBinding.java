/*
 * Wraps the license-list layout, whose root is itself an OnlineLicenseListView, so callers get
 * that view with its own type. Both inflate overloads end in bind, which only checks the root for
 * null and casts it, since there are no child views to look up.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.OnlineLicenseListView;

/**
 * A view binding to allow interaction with views without having to use findViewById.
 */
public final class FragmentLicenseListBinding implements ViewBinding {
  @NonNull
  private final OnlineLicenseListView rootView;

  private FragmentLicenseListBinding(@NonNull OnlineLicenseListView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public OnlineLicenseListView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLicenseListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLicenseListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching is
    // done separately below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_license_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLicenseListBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not an OnlineLicenseListView.
    return new FragmentLicenseListBinding((OnlineLicenseListView) rootView);
  }
}
