/*
 * Wraps the recording-list layout, whose root is a RecPageListView, so callers get that view with
 * its own type. inflate builds the tree and bind casts the root; no child views are looked up.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dscam.R;
import com.zalvono.dscam.recording.RecPageListView;

/**
 * A view binding to allow interaction with views without having to use findViewById.
 */
public final class FragmentRecListBinding implements ViewBinding {
  @NonNull
  private final RecPageListView rootView;

  private FragmentRecListBinding(@NonNull RecPageListView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RecPageListView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_rec_list, parent, false);
    // The root was inflated unattached, so it is added here explicitly; attachToParent true
    // requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecListBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast and be stored, since casting null
    // succeeds in Java.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentRecListBinding((RecPageListView) rootView);
  }
}
