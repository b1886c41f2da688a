/*
 * Holds the floating_player_list_fragment_header layout: a FrameLayout root and one child View
 * with id header_pusher. The inflate overloads build the tree and call bind, which finds
 * header_pusher or throws naming it; the result keeps both views in final fields.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class FloatingPlayerListFragmentHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so only generic View members are available without a cast.
   */
  @NonNull
  public final View headerPusher;

  private FloatingPlayerListFragmentHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull View headerPusher) {
    this.rootView = rootView;
    this.headerPusher = headerPusher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingPlayerListFragmentHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingPlayerListFragmentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind always gets this layout's root; attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.floating_player_list_fragment_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingPlayerListFragmentHeaderBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    missingId: {
      id = R.id.header_pusher;
      View headerPusher = ViewBindings.findChildViewById(rootView, id);
      if (headerPusher == null) {
        break missingId;
      }

      // A root of any type other than FrameLayout throws ClassCastException here, after
      // header_pusher was found.
      return new FloatingPlayerListFragmentHeaderBinding((FrameLayout) rootView, headerPusher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
