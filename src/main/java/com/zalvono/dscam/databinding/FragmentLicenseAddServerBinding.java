/*
 * Binds the fragment_license_add_server layout, a ConstraintLayout root holding a shadow View, a
 * ListView and a title TextView. inflate builds the tree and passes its root to bind. bind finds
 * the three children by ID in order. It returns the binding only if all exist, and otherwise
 * throws naming the first absent one.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class FragmentLicenseAddServerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain View, so the layout may use any widget class for this ID.
   */
  @NonNull
  public final View listTopShadow;

  @NonNull
  public final ListView serverList;

  @NonNull
  public final TextView title;

  private FragmentLicenseAddServerBinding(@NonNull ConstraintLayout rootView,
      @NonNull View listTopShadow, @NonNull ListView serverList, @NonNull TextView title) {
    this.rootView = rootView;
    this.listTopShadow = listTopShadow;
    this.serverList = serverList;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLicenseAddServerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root comes back detached and with no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLicenseAddServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never done by the inflater. When requested, it is done below and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_license_add_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLicenseAddServerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked in the order list_top_shadow, server_list, title. If server_list and title were
      // both missing, only server_list would appear in the message.
      id = R.id.list_top_shadow;
      View listTopShadow = ViewBindings.findChildViewById(rootView, id);
      if (listTopShadow == null) {
        break missingId;
      }

      id = R.id.server_list;
      ListView serverList = ViewBindings.findChildViewById(rootView, id);
      if (serverList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after every child is found. A root of another type
      // throws ClassCastException here instead of the missing-view exception.
      return new FragmentLicenseAddServerBinding((ConstraintLayout) rootView, listTopShadow,
          serverList, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
