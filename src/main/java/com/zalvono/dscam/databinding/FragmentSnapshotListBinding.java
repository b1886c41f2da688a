/*
 * Wraps the snapshot-list layout, whose root is a SnapshotListView, so callers get that view with
 * its own type. inflate builds the tree and bind casts the root without resolving any child views.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dscam.R;
import com.zalvono.dscam.snapshot.SnapshotListView;

/**
 * A view binding to allow interaction with views without having to use findViewById.
 */
public final class FragmentSnapshotListBinding implements ViewBinding {
  @NonNull
  private final SnapshotListView rootView;

  private FragmentSnapshotListBinding(@NonNull SnapshotListView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SnapshotListView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSnapshotListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSnapshotListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added below only when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_snapshot_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSnapshotListBinding bind(@NonNull View rootView) {
    // A null root would otherwise pass the cast unnoticed, because casting null succeeds.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentSnapshotListBinding((SnapshotListView) rootView);
  }
}
